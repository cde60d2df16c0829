/*
 * Builds SQL text for tongue records that live in two databases, main and an attached userDB, with
 * matching tongue tables. It validates ContentValues before a save, and renders one record as HTML
 * table rows, with an optional inline image. Most builders return plain strings for callers to
 * run, while a few run queries themselves on a passed SQLiteDatabase. loadCompleteRecord fills the
 * private static fields that buildDetailHtml and encodeRecordImage then read, so it must run first
 * for a given id. Its state is shared by every caller of the class.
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
import com.drasalin.tcmaid.misc.AppUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TongueQueries {
	
	public static final Uri tongueUri = Uri.parse("content://org.drasalin.tcmaid.providers.tongue/tongue");
	public static final Uri tTongueUri = Uri.parse("content://org.drasalin.tcmaid.providers.tongue/t_tongue");
	public static final Uri tcTongueUri2 = Uri.parse("content://org.drasalin.tcmaid.providers.tongue/tc_tongue");
	public static final Uri tcTongueUri = Uri.parse("content://org.drasalin.tcmaid.providers.tongue/tc_tongue");
	/**
	 * These record fields are filled by loadCompleteRecord. If a query finds no row they keep the
	 * previous record's values. altImage is the exception: it is reset to null on each load, while
	 * imageType is only set when an image path is present.
	 */
	private static String name = "";
	private static String source = "";
	private static String type = "";
	private static String indications = "";
	private static String notes = "";
	private static String altImage = "";
	private static String imageType = "";

	
	/**
	 * fieldList goes right after the column list, so it must be a SELECT or VALUES clause yielding
	 * columns in this order. For example, "t_tongue" with "SELECT _id, name, type, source FROM
	 * userDB.tongue" gives "INSERT INTO t_tongue (_id, name, type, source) SELECT ...". The extra
	 * xyz column is listed only when fieldList contains one of the two markers tested below.
	 */
	public static String buildInsertQuery(String destination, String fieldList)
	{
		if(fieldList.contains("mXyz") || fieldList.contains("uXyz)"))
		{
			return "INSERT INTO " + destination + " (_id, name, type" +
					", source, xyz) " + fieldList;
		} else {
			return "INSERT INTO " + destination + " (_id, name, type" +
					", source) " + fieldList;
		}
	}
	
	public static String buildDeleteQuery(String tableName)
	{
		return "DELETE FROM " + tableName;
	}

	/**
	 * The schema-qualified names line up by position with getColumnTitles and with indexes 0 to 3
	 * of getColumnIndexes.
	 */
	public static String[] getMainColumnNames()
	{
		return new String[] { "main.tongue.name", "main.tongue.type", "main.tongue.indications", "main.tongue.notes" };
	}
	public static String[] getUserColumnNames()
	{
		return new String[] { "userDB.tongue.name", "userDB.tongue.type", "userDB.tongue.indications", "userDB.tongue.notes" };
	}

	public static String[] getColumnTitles()
	{
		return new String[] {"Name", "Attribute", "Indications", "Notes"};
	}

	public static String[] getColumnLabels()
	{
		return new String[] { "Name", "Attribute", "Indications", "Notes"};
	}

	public static String[] getColumnHeaders()
	{
		return new String[] { "Name", "Attribute", "Indications", "Notes"};
	}

	public static int[] getColumnIndexes()
	{
		return new int[] { 0, 1, 2, 3};
	}

	public static boolean[] getColumnFlags()
	{
		return new boolean[] {false, false, false, false};
	}

	/**
	 * Both halves select the same four columns (_id, name, type, source), which lets UNION pair
	 * them. UNION also drops identical rows, and ORDER BY 2 sorts by name. The two search
	 * expressions are pasted in unescaped, so callers must pass valid SQL expressions for each
	 * schema. A null sourceTarget comes back null from escapeQuotes, and Java concatenation then
	 * yields the text 'null'.
	 */
	public static String buildCombinedSearchQuery(final String sourceTarget,
												  final String mainSearchQuery,
												  final String userSearchQuery)
	{
		return TongueQueries.mainSelectQuery() +
				" WHERE main.tongue.source='" + escapeQuotes(sourceTarget) + "' AND (" +
				mainSearchQuery + ") " +
				" UNION " +
				TongueQueries.userSelectQuery() +
				" WHERE userDB.tongue.source='" + escapeQuotes(sourceTarget) + "' AND (" +
				userSearchQuery + ") " +
				" ORDER BY 2";
	}

	public static String buildCombinedSearchQueryWithColumn(final String sourceTarget,
															final String mainColumnName,
															final String mainSearchQuery,
															final String userColumnName,
															final String userSearchQuery)
	{
		// String.format puts the extra column into each %s slot, giving five columns per half.
		// Position 2 is still name, so the sort stays by name.
		return String.format(Locale.getDefault(), TongueQueries.mainSelectWithColumnQuery(), mainColumnName) +
				" WHERE main.tongue.source='" + escapeQuotes(sourceTarget) + "' AND (" +
				mainSearchQuery + ") " +
				" UNION " +
				String.format(Locale.getDefault(), TongueQueries.userSelectWithColumnQuery(), userColumnName) +
				" WHERE userDB.tongue.source='" + escapeQuotes(sourceTarget) + "' AND (" +
				userSearchQuery + ") " +
				" ORDER BY 2";
	}

	public static String buildUserCountByIdQuery(int idInt)
	{
		// Locale.US keeps %d as ASCII digits whatever the device locale is.
		return String.format(Locale.US, "SELECT count(_id) FROM userDB.tongue WHERE _id=%d", idInt);
	}

	/**
	 * The main half has no WHERE, so every main row is included, while the user half keeps only
	 * ids above 1000. ORDER BY 4,3,2 sorts by source, then type, then name.
	 */
	public static String buildUserRecentQuery()
	{
		return TongueQueries.mainSelectQuery() +
			" UNION " + TongueQueries.userSelectQuery() +
			" WHERE userDB.tongue._id>1000" +
			" ORDER BY 4,3,2 ";
	}

	public static String buildTypeSearchQuery(String sourceTarget, String attribute)
	{
		return TongueQueries.mainSelectQuery() +
				" WHERE main.tongue.source='" + escapeQuotes(sourceTarget) + "'" +
				" AND main.tongue.type='" + escapeQuotes(attribute) + "'" +
				" UNION " + TongueQueries.userSelectQuery() +
				" WHERE userDB.tongue.source='" + escapeQuotes(sourceTarget) + "'" +
				" AND userDB.tongue.type='" + escapeQuotes(attribute) + "'" +
				" AND userDB.tongue._id>1000" +
				" ORDER BY 2 ";
	}

	public static String buildWhereSearchQuery(String whereClause)
	{
		// whereClause is appended straight after the schema name, so it must begin with the rest
		// of a qualified column. For example ".tongue.type='Pale'" gives "WHERE
		// (main.tongue.type='Pale')" and "WHERE (userDB.tongue.type='Pale')".
		return TongueQueries.mainSelectQuery() + " WHERE (main" + whereClause + ")" +
				" UNION " + TongueQueries.userSelectQuery() +
				" WHERE (userDB" + whereClause + ") " +
				" AND userDB.tongue._id>1000" +
				" ORDER BY 2";
	}

	/**
	 * Each comma-separated piece is parsed with Integer.parseInt without trimming. "3,7,12"
	 * becomes "(3,7,12)", but " 7" or an empty piece throws NumberFormatException. An empty idList
	 * splits into one empty piece and so throws as well.
	 */
	public static String buildIdListClause(String idList)
	{
		StringBuffer wl = new StringBuffer("(");
		boolean first = true;
		String [] ids = idList.split(",");
		for(int i=0;i<ids.length;i++){
			if(first){
				wl.append(String.format(Locale.US, "%d", Integer.parseInt(ids[i])));
				first=false;
			} else {
				wl.append(String.format(Locale.US, ",%d", Integer.parseInt(ids[i])));
			}
		}
		wl.append(')');
		return wl.toString();
	}

	/**
	 * Calls loadCompleteRecord before reading the static fields, so the rows describe the
	 * requested id. The text fields go into the markup as they are, and their newlines become
	 * <br>. The image row is appended only after that conversion, so its base64 text is left
	 * untouched.
	 */
	public static String buildDetailHtml(int id, SQLiteDatabase db, Activity activity)
	{
		StringBuffer htmlBuffer = new StringBuffer();

		// load the basic record fields
		loadCompleteRecord(id, db);

		// setup the record detail header
		htmlBuffer.append(String.format("<tr><tr class=\"titleRow\">" +
				"<td class=\"majorTitleCell\">" +
				"<h3>%s</h3>" +
				"</td></tr></tr>", name));
		Log.i("SBEL", String.format(Locale.getDefault(), "TongueDiag - %s", name));
		htmlBuffer.append(String.format("<tr class=\"titleRow\">" +
				"<td class=\"titleCell\">" +
				"<h4>%s</h4>" +
				"</td></tr>", "Source"));
		htmlBuffer.append(String.format("<tr class=\"dataRow\">" +
				"<td class=\"dataCell\">%s</td></tr>", source));

		htmlBuffer.append(String.format("<tr class=\"titleRow\">" +
				"<td class=\"titleCell\">" +
				"<h4>%s</h4>" +
				"</td></tr>", "Attribute"));
		htmlBuffer.append(String.format("<tr class=\"dataRow\">" +
				"<td class=\"dataCell\">%s</td></tr>", type));
		htmlBuffer.append(String.format("<tr class=\"titleRow\">" +
				"<td class=\"titleCell\">" +
				"<h4>%s</h4>" +
				"</td></tr>", "Indications"));
		htmlBuffer.append(String.format("<tr class=\"dataRow\">" +
				"<td class=\"dataCell\">%s</td></tr>", indications));
		htmlBuffer.append(String.format("<tr class=\"titleRow\">" +
				"<td class=\"titleCell\">" +
				"<h4>%s</h4>" +
				"</td></tr>", "Notes"));
		htmlBuffer.append(String.format("<tr class=\"dataRow\">" +
				"<td class=\"dataCell\">%s</td></tr>", notes));

		if (altImage != null && altImage.length() > 0) {
			String html = htmlBuffer.toString();
			html = html.replaceAll("\\n", "<br>");

			// Embed any existing image data
			String encoded = encodeRecordImage(id, db, activity);
			// The image row first holds a fixed jpeg data URI with a marker token. The MIME
			// subtype is then switched to imageType, and the marker is replaced with the encoded
			// data. The subtype replace runs over the whole string, not just the new row.
			if(encoded != null && encoded.length() > 0){
				html += "<tr class=\"dataRow\"><td class=\"dataCell\">" +
						"<img src=\"data:image/jpeg;base64,a1a2a3a4a\"/></td></tr>";
				// switch the image type and fill the placeholder with the encoded image
				html = html.replace("data:image/jpeg;", "data:image/" + imageType + ";");
				htmlBuffer.setLength(0);
				htmlBuffer.append(html.replace("a1a2a3a4a", encoded));
			}
			return htmlBuffer.toString();
		} else {
			return htmlBuffer.toString().replaceAll("\\n","<br>");
		}
	}

	/**
	 * Reads the main row first, then the userDB row with the same id. When the user row exists it
	 * overwrites every field and is the only source of altImage. Both prefixes put columns in the
	 * order _id, name, source, type, indications, notes, which the getString indexes below rely
	 * on. SQL and null-pointer failures are logged and not rethrown, leaving the fields as they
	 * stood.
	 */
	public static void loadCompleteRecord(int id, SQLiteDatabase db)
	{
		// The main table query has no image column, so clearing altImage here keeps an earlier
		// record's image out of this one.
		altImage = null;

		String mainSelect = TongueQueries.mainSelectPrefix() + "main.tongue._id=" + Integer.toString(id);
		if(com.drasalin.tcmaid.misc.AppUtils.debugMode)Log.d("TD:loadCompleteRecord-S", mainSelect);
		SQLiteCursor data = null;
		try {
			data = (SQLiteCursor)db.rawQuery(mainSelect, null);
			int theCount = data.getCount();
			if(com.drasalin.tcmaid.misc.AppUtils.debugMode) {
				Log.d("TD:loadCompleteRecord-S", "query count = " + Integer.toString(theCount));
				Log.d("TD:loadCompleteRecord-S", "column count = '" + Integer.toString(data.getColumnCount()) + "' ");
				}
            if(data.moveToFirst() && data.moveToFirst()) {
					name = data.getString(1);
					source = data.getString(2);
					type = data.getString(3);
					indications = data.getString(4);
					notes = data.getString(5);
				}

		} catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
		} catch (NullPointerException e) {
			// The failing query text is attached to the Crashlytics report before the exception is
			// logged.
			Crashlytics.getInstance().core.setString("myVariable", mainSelect);
            Crashlytics.getInstance().core.logException(e);
		} finally {
			if (data != null && !data.isClosed()) {
				data.close();
			}
		}

		// userFullSelectPrefix adds alt_image as index 6, after the same six columns the main
		// prefix selects.
		String userSelect = TongueQueries.userFullSelectPrefix() + "userDB.tongue._id=" + Integer.toString(id);
		if(com.drasalin.tcmaid.misc.AppUtils.debugMode)Log.d("TD:loadCompleteRecord-U", userSelect);
		SQLiteCursor userData = null;
		try {
			userData = (SQLiteCursor)db.rawQuery(userSelect, null);
			int theCount = userData.getCount();
			if(com.drasalin.tcmaid.misc.AppUtils.debugMode) {
				Log.d("TD:loadCompleteRecord-U", "query count = " + Integer.toString(theCount));
				Log.d("TD:loadCompleteRecord-U", "column count = '" + Integer.toString(userData.getColumnCount()) + "' ");
			}

			if(userData.moveToFirst()) {
				name = userData.getString(1);
				source = userData.getString(2);
				type = userData.getString(3);
				indications = userData.getString(4);
				notes = userData.getString(5);
				altImage = userData.getString(6);
				// The type is chosen by substring anywhere in the path: "/pics/tongue.png" gives
				// png, and "/pics/tongue.jpg" falls to jpeg.
				if (altImage != null && altImage.length() > 0)
                    if (altImage.contains("png"))
                        imageType = "png";
                    else
                        imageType = "jpeg";
                }
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (NullPointerException e) {
			Crashlytics.getInstance().core.setString("myVariable", userSelect);
            Crashlytics.getInstance().core.logException(e);
	} finally {
			if (userData != null && !userData.isClosed()) {
				userData.close();
			}
		}
	}

	/**
	 * Relies on altImage and the screen density already being set. It loads the bitmap from that
	 * path, scales it for the activity's window, and base64-encodes the result. It returns null
	 * when there is no image path or a NullPointerException occurs.
	 */
	public static String encodeRecordImage(int id, SQLiteDatabase db, Activity activity)
	{
		String imageQuery = String.format(Locale.getDefault(), "%s %s%s=%s", TongueQueries.mainSelectPrefix(),
				"main.tongue.", "_id", id);

		String encoded = null;
		Bitmap bitmap;
		try {
			if (altImage != null && altImage.length() > 0)
			{
				bitmap = AppUtils.loadBitmap(altImage);
				BitmapDrawable drawable = AppUtils.createScaledDrawable(activity.getResources(),bitmap,altImage, MainFragment2.screenDensity2, activity.getWindow());
				encoded = AppUtils.encodeBitmap(drawable.getBitmap());
				// The scaled bitmap is released once encoded, because only the string is kept.
				AppUtils.releaseBitmap(drawable.getBitmap());
			}
		} catch (NullPointerException e)	{
		}
		return encoded;
	}

	/**
	 * Returns an empty string when the name is acceptable, otherwise a message. A name value fails
	 * if it is empty after trimming or still holds a newline inside: "Pale\nRed" fails, while "
	 * Pale \n" trims to "Pale" and passes. If no name key is present the check passes. Each value
	 * is cast to String, so a non-String value throws ClassCastException.
	 */
	public static String checkNameField(ContentValues contentValue)
	{
		boolean nameFilledOut = true;
		Set<Map.Entry<String, Object>> vSet = contentValue.valueSet();
		for (Map.Entry<String, Object> entry : vSet) {
			String key = entry.getKey().toString();
			String values = (String) entry.getValue();

			String trimmedValue;
			if (values == null || values.length() == 0)
				trimmedValue = "";
			else
				trimmedValue = values.trim();

			if (key.equalsIgnoreCase("name")) {
				int len = trimmedValue.trim().length();
				if (len == 0 || trimmedValue.trim().contains("\n")) {
					nameFilledOut = false;
					break;
				}
			}
		}
		if(nameFilledOut)
			return "";
		else
			return  String.format(Locale.getDefault(), "The \"%s\" field has an incorrect format.", "Name");
	}

	/**
	 * Runs the name format check first and returns its message at once. Otherwise it collects
	 * labels for present-but-blank keys: name, type and, unless indicationsOptional, indications.
	 * Keys absent from contentValue are not reported. Blank type and indications give: The
	 * following fields have not been filled-in: "Attribute" "Indications" . Label order follows
	 * valueSet iteration, and an empty result means the record is ready.
	 */
	public static String checkRecordReady(boolean indicationsOptional, ContentValues contentValue)
	{
		String missingFields = "";

		String result = TongueQueries.checkNameField(contentValue);
		if(result.length() > 0)
			return result;

		Set<Map.Entry<String, Object>> vSet = contentValue.valueSet();
		Iterator<Map.Entry<String, Object>> iterator = vSet.iterator();
		android.util.Log.d("isRecordReady", "ContentValue Length :: " + contentValue.size());

		while(iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey().toString();
			String values = (String) entry.getValue();
			String trimmedValue;
			if (values == null || values.length() == 0)
				trimmedValue = "";
			else
				trimmedValue = values.trim();

			if(key.equalsIgnoreCase("name")) {
				if (trimmedValue.length() == 0)
					missingFields = String.format(Locale.getDefault(), "%s\"Name\" ", missingFields);
			} else if(key.equalsIgnoreCase("type")) {
				if (trimmedValue.length() == 0)
					missingFields = String.format(Locale.getDefault(), "%s\"Attribute\" ", missingFields);
			} else if(key.equalsIgnoreCase("indications")) {
				if (!indicationsOptional && trimmedValue.length() == 0)
					missingFields = String.format(Locale.getDefault(), "%s\"Indications\" ", missingFields);
			}
			// Logs every key with its trimmed value, whatever its outcome.
			android.util.Log.d("isRecordReady", "Key:" + key + ", values:" + (trimmedValue == null? null: trimmedValue.toString()));
		}

		if(missingFields.length() > 0)
		{
			missingFields = String.format(Locale.getDefault(), "The following fields have not been filled-in: %s.", missingFields);
		}
		return missingFields;
	}

	// doubles single quotes so a value can be embedded in an SQL string literal
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Fills the six %s slots of buildRecordExistsQuery with name, type and source twice, once per
	 * schema. Because the match uses LIKE, % and _ in the values act as wildcards, and SQLite's
	 * LIKE ignores ASCII case. The method returns false as soon as any row comes back. It returns
	 * true when no row matches or when an SQLException is logged.
	 */
	public static boolean recordExists(String name, String type, String source, SQLiteDatabase db)
	{
		String searchQuery = String.format(Locale.getDefault(), TongueQueries.buildRecordExistsQuery(),
				escapeQuotes(name), escapeQuotes(type), escapeQuotes(source),
				escapeQuotes(name), escapeQuotes(type), escapeQuotes(source));

		SQLiteCursor data = null;
		try {
			data = (SQLiteCursor)db.rawQuery(searchQuery, null);
			if(data.moveToFirst()) {
				int count = data.getInt(0);
				return false;
			}
		} catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
		} finally {
			if (data != null && !data.isClosed()) {
				data.close();
			}
		}
		return true;
	}

	public static boolean updateAltImagePath(String current, String newImagePath, SQLiteDatabase db)
	{
		// The doubled %% in the format becomes a single %, so LIKE matches every alt_image that
		// starts with current.
		String selectQuery = String.format(Locale.getDefault(), "SELECT _id, alt_image FROM %s WHERE alt_image LIKE '%s%%'", "userDB.tongue", escapeQuotes(current));
		SQLiteCursor data = null;
		try {
			data = (SQLiteCursor)db.rawQuery(selectQuery, null);
			if(data.moveToFirst()) {
				do {
					int id = data.getInt(0);
					String pathName = data.getString(1);
					// String.replace changes every occurrence of current in the path, not only the
					// leading one. Each matching row is then rewritten by its own UPDATE, while
					// the cursor is still open.
					pathName = pathName.replace(current, newImagePath);
					db.execSQL(String.format(Locale.US, "UPDATE %s SET alt_image='%s' WHERE _id=%d", "userDB.tongue", escapeQuotes(pathName), id));
				}
				while(data.moveToNext());
			}
		} catch (SQLException e) {
            // An SQLException stops the loop, so rows already updated stay changed and false is
            // returned.
            DatabaseHelper.logSqlException(e);
			return false;
		} finally {
			if (data != null && !data.isClosed()) {
				data.close();
			}
		}
		return true;
	}


	public static String buildDeleteInvalidRecordQuery()
	{
		return "DELETE FROM userDB.tongue WHERE _id = -1";
	}

	/**
	 * The %d is left for the caller to fill. The table name has no schema, so SQLite's own name
	 * lookup picks which tongue table is read.
	 */
	public static String buildNameByIdQuery()
	{
		return "SELECT name FROM tongue WHERE _id=%d";
	}

	/**
	 * The six placeholders take name, type and source for main.tongue, then the same three for
	 * userDB.tongue.
	 */
	public static String buildRecordExistsQuery()
	{
		return "SELECT _id FROM main.tongue WHERE name LIKE '%s'"
				+ " AND type LIKE '%s'"
				+ " AND source LIKE '%s'"
				+ " UNION SELECT _id FROM userDB.tongue WHERE name LIKE '%s'"
				+ " AND type LIKE '%s'"
				+ " AND source LIKE '%s'";
	}

	public static String buildNameExistsQuery()
	{
		return "SELECT " + "_id" + " FROM userDB.tongue WHERE name LIKE '%s'";
	}

	/**
	 * For each _id it keeps only the row with the highest rowid, the last inserted. With _id 5 at
	 * rowids 8 and 12, row 8 is deleted.
	 */
	public static String buildRemoveDuplicatesQuery()
	{
		return "DELETE FROM t_tongue WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_tongue GROUP by _id)";
	}

	/**
	 * Its column order (_id, name, source, type, ...) differs from mainSelectQuery's (_id, name,
	 * type, source). Index-based reads must use the order of the prefix they ran.
	 */
	public static String mainSelectPrefix()
	{
		return "SELECT main.tongue._id, main.tongue.name, main.tongue.source, main.tongue.type, main.tongue.indications, main.tongue.notes FROM main.tongue WHERE ";
	}

	/**
	 * mainSelectQuery and userSelectQuery list the same four columns in the same order, which
	 * every UNION above needs.
	 */
	public static String mainSelectQuery()
	{
		return "SELECT main.tongue._id, main.tongue.name, main.tongue.type, main.tongue.source FROM main.tongue ";
	}

	public static String userSelectQuery()
	{
		return "SELECT userDB.tongue._id, userDB.tongue.name, userDB.tongue.type, userDB.tongue.source FROM userDB.tongue ";
	}

	public static String mainSelectWithColumnQuery()
	{
		return "SELECT main.tongue._id, main.tongue.name, main.tongue.type, main.tongue.source, %s FROM main.tongue ";
	}

	public static String userSelectWithColumnQuery()
	{
		return "SELECT userDB.tongue._id, userDB.tongue.name, userDB.tongue.type, userDB.tongue.source, %s FROM userDB.tongue ";
	}

	public static String countUserRecordsQuery()
	{
		return "SELECT COUNT(" + "userDB.tongue" + "._id) FROM " + "userDB.tongue" + " ";
	}

	public static String countUserRecordsTotalQuery()
	{
		return "SELECT COUNT(" + "userDB.tongue" + "._id) FROM " + "userDB.tongue" + " ";
	}

	public static String userFullSelectPrefix()
	{
		return "SELECT userDB.tongue._id, userDB.tongue.name, userDB.tongue.source, userDB.tongue.type, userDB.tongue.indications, userDB.tongue.notes, userDB.tongue.alt_image FROM userDB.tongue WHERE ";
	}

	public static String mainTypeGroupQuery()
	{
		// GROUP BY returns one row per distinct type. The _id comes from some row in each group,
		// so it only serves as a row key.
		return "SELECT _id, type FROM main.tongue GROUP BY type ORDER BY type ";
	}

	public static String mainSourceGroupQuery()
	{
		return "SELECT _id, source FROM main.tongue GROUP BY source ORDER BY source ";
	}

	public static String maxUserIdQuery()
	{
		// MAX returns NULL when userDB.tongue has no rows.
		return "SELECT MAX(_id) FROM userDB.tongue";
	}

	// Names the e-mail export and the add screen use for the builders above

	public static String createTempTableSql(String tableName)
	{
		// Despite its name this returns the DELETE statement, which empties an existing table
		// rather than creating one.
		return buildDeleteQuery(tableName);
	}

	public static String insertTempTableSql(String destination, String fieldList)
	{
		return buildInsertQuery(destination, fieldList);
	}

	/**
	 * Delegates to the recent-records query, which keeps only user ids above 1000.
	 */
	public static String selectSql()
	{
		return buildUserRecentQuery();
	}

	public static String finishTempTableSql()
	{
		return buildRemoveDuplicatesQuery();
	}

	public static String htmlForId(int id, SQLiteDatabase db, Activity activity)
	{
		return buildDetailHtml(id, db, activity);
	}

	public static String validate(boolean indicationsOptional, ContentValues contentValue)
	{
		return checkRecordReady(indicationsOptional, contentValue);
	}

}
