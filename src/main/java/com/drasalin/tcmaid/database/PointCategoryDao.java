/*
 * Builds SQL strings for the userDB.pointcategory table and runs lookups and updates against a
 * SQLiteDatabase the caller passes in. Queries are made by string concatenation or String.format,
 * and the methods that run them pass text through escapeQuotes first. Each method that runs a
 * query reads the first row (removeNameFromPoints reads every row), closes its cursor in finally,
 * logs any SQLException through DatabaseHelper and falls back to a default result. The points
 * column holds a comma-separated list of names, which countPoints counts and removeNameFromPoints
 * rewrites. The last few methods return the same queries under the names the point lists call.
 */
package com.drasalin.tcmaid.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasalin.tcmaid.misc.AppUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PointCategoryDao {


	/**
	 * Returns every row, with column indexes 0 to 3 holding _id, name, desc and points in that
	 * order.
	 */
	public static String selectAllQuery() {
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT _id, name, desc, points  ");
		sqlBuffer.append("FROM ");
		sqlBuffer.append("userDB.pointcategory ");
		
		return sqlBuffer.toString();
	}

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeQuotes(final String value) {
		// For example it's becomes it''s, which SQLite reads back as it's inside a quoted literal.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * The string stops right after WHERE, so it cannot run until the caller appends a condition.
	 */
	public static String selectPrefixQuery()
	{
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT _id, name, desc, points  ");
		sqlBuffer.append("FROM ");
		sqlBuffer.append("userDB.pointcategory");
		sqlBuffer.append(" WHERE ");		
		
		return sqlBuffer.toString();				
	}
	
	/**
	 * The name is inserted exactly as passed, so any quote in it must already be doubled as
	 * escapeQuotes does; unlike selectAllQuery, the result has no _id column, so name is at index
	 * 0.
	 */
	public static String selectByNameQuery(final String name) {
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT name, desc, points  ");
		sqlBuffer.append("FROM ");
		sqlBuffer.append("userDB.pointcategory");
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append("userDB.pointcategory.name");
		sqlBuffer.append("='").append(name).append("' ");
		
		return sqlBuffer.toString();
	}
	
	/**
	 * The id is written as a decimal literal, so it needs no quoting.
	 */
	public static String selectPointsByIdQuery(final int catId) {
		
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT points FROM ");
		sqlBuffer.append("userDB.pointcategory");
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append("userDB.pointcategory._id").append("=");
		sqlBuffer.append(Integer.toString(catId));
		
		return sqlBuffer.toString();
		
	}
	
	
	/**
	 * Follows the same quoting rule as selectByNameQuery and matches the unqualified name column.
	 */
	public static String selectPointsByNameQuery(final String name) {
		
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT points FROM ");
		sqlBuffer.append("userDB.pointcategory");
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append("name");
		sqlBuffer.append("='").append(name).append("' ");
		
		return sqlBuffer.toString();
	}
	
	/**
	 * Counts the entries in the points list of the first row whose name equals the trimmed name,
	 * for example "a, b,c" gives 3. It returns 0 when no row matches, when points is null or
	 * empty, or when the query fails. String.split drops trailing empty pieces, so "a,b," counts 2
	 * while "a,,b" counts 3. name must not be null, because it is trimmed first.
	 */
	public static int countPoints(String name, SQLiteDatabase db)
	{
		name =	name.trim();
		final String query = selectPointsByNameQuery(escapeQuotes(name));
		int count = 0;
		SQLiteCursor cursor =	null;
		try {
			cursor =	(SQLiteCursor)db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				String points = cursor.getString(0);
				if (points != null && points.length() > 0) {
				String[] elements = points.split(",");
				count = elements.length;
				}
			}
		} catch (final SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	
	/**
	 * LIKE '%name%' matches any points value that holds name anywhere, even inside a longer entry,
	 * and SQLite's LIKE ignores ASCII case, so callers must recheck each entry.
	 */
	public static String selectPointsLikeQuery(final String name) {
		
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT _id, points FROM ");
		sqlBuffer.append("userDB.pointcategory");
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append("userDB.pointcategory.points");
		sqlBuffer.append(" LIKE ").append("'%").append(name).append("%'");
				
		return sqlBuffer.toString();
		
	}
	
	/**
	 * For each row whose points text contains name, drops every entry equal to name (ignoring
	 * case) and writes the rebuilt list back. For example " a, Foo ,b" with name "foo" becomes
	 * "a,b": kept entries are trimmed and joined with bare commas.
	 */
	public static void removeNameFromPoints(String name, SQLiteDatabase db) {
		final String query =	selectPointsLikeQuery(escapeQuotes(name));
					
		SQLiteCursor cursor =	null;
		try {
			cursor =	(SQLiteCursor)db.rawQuery(query, null);
			if (cursor.moveToFirst()) {				
				do {
					int    catId = cursor.getInt(0);
					String points =	cursor.getString(1);
					// points is non-null here, because a NULL column never satisfies LIKE.
					String[] elements =	points.split(",");
					String tmp = "";
					String fmt = "";
					// firstflag keeps a comma from being placed before the first kept entry.
					boolean firstflag = true;
					for (String el : elements) {
						el =	el.trim();
						
						if (!el.equalsIgnoreCase(name)) {
							// keep every point except the removed name
							if (firstflag) {
								fmt =	"%s";
								tmp =	String.format(Locale.getDefault(), fmt, el);
								firstflag = false;							
							}
							else {
								fmt = "%s,%s";
								tmp =	String.format(Locale.getDefault(), fmt, tmp, el);
							}
						}
					}
					
					// Every matched row is written back. A row whose only entry was name ends up
					// as an empty string, and a row that held name only inside a longer entry is
					// still rewritten with its entries trimmed.
					if (tmp.length() >= 0) {
						final String update =	"UPDATE userDB.pointcategory SET points='" + escapeQuotes(tmp) + "' WHERE _id=" + catId;
						// execSQL throws SQLException on failure, which ends the loop, so rows
						// after the failing one are left as they were.
						db.execSQL(update);
					}
										
				} while (cursor.moveToNext());
			}
			
		} catch (final SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	
	/**
	 * Holds one %s for the name, so it must go through String.format before use; exists,
	 * getIdByName and isNameAvailable each pass the name through escapeQuotes first.
	 */
	public static String selectIdByNameQuery() {
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT _id ")
			.append("FROM ")
			.append("userDB.pointcategory")
			.append(" WHERE ")
			.append("name='%s'");
		
		return sqlBuffer.toString();
	}	
	
	/**
	 * True when at least one row has the trimmed name. SQLite's = compares case-sensitively by
	 * default, unlike the reserved-name check in isNameAvailable. A failed query gives false.
	 */
	public static boolean exists(String desiredName, SQLiteDatabase db)
	{
		desiredName =	desiredName.trim();
		final String query = String.format(Locale.getDefault(), selectIdByNameQuery(), escapeQuotes(desiredName));
		boolean found =	false;
		SQLiteCursor cursor =	null;
		try {
			cursor =	(SQLiteCursor)db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				cursor.getInt(0);
				found =	true;	
			}
		} catch (final SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}		
		return found;
	}	
	
	/**
	 * A null or empty name drops the WHERE clause and deletes every row in the table; otherwise
	 * only rows with exactly that name are deleted.
	 */
	public static void deleteByName(final String name, SQLiteDatabase db) {
		final StringBuilder sqlBuffer =	new StringBuilder();
		if (name != null && name.length() > 0) {
			sqlBuffer.append("DELETE FROM ");
			sqlBuffer.append("userDB.pointcategory ");
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("name='").append(escapeQuotes(name)).append("' ");
		}
		else {
			sqlBuffer.append("DELETE FROM ");
			sqlBuffer.append("userDB.pointcategory ");
		}
			
		final String query = sqlBuffer.toString();
		
		try {
			db.execSQL(query);
		} catch (final SQLException e) {
			DatabaseHelper.logSqlException(e);
		}			
	}
		
	/**
	 * MAX(_id) yields NULL when the table is empty.
	 */
	public static String selectMaxIdQuery() {
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT MAX(_id) FROM ");
		sqlBuffer.append("userDB.pointcategory");
		return sqlBuffer.toString();		
	}
	

	/**
	 * Unlike exists and isNameAvailable, this method does not trim the name. It returns 0 when no
	 * row matches or the query fails, so a stored id of 0 cannot be told apart from no match.
	 */
	public static int getIdByName(final String name, SQLiteDatabase db) {
		int id = 0;
		final String query = String.format(selectIdByNameQuery(), escapeQuotes(name));
		SQLiteCursor cursor =	null;
		try {
			cursor =	(SQLiteCursor) db.rawQuery(query, null);
			if (cursor.moveToFirst())
				id = cursor.getInt(0);
		} catch (final SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}		
		
		return id;
	}
	
	/**
	 * Returns "" when no row has the id or when the query fails, and null when the row's points
	 * column is NULL.
	 */
	public static String getPointsById(final int id, SQLiteDatabase db) {
		final String query = selectPointsByIdQuery(id);
		SQLiteCursor cursor =	null;
		String points = "";
		try {
			cursor =	(SQLiteCursor) db.rawQuery(query, null);
			if (cursor.moveToFirst())
				points = cursor.getString(0);
		} catch (final SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();

			}
		}
	return points;
	}
	
	/**
	 * Only the name entry is checked; an empty result means nothing is missing. Every value must
	 * be a non-null String, because of the cast and the trim.
	 */
	public static String getMissingFieldsMessage(ContentValues values)
	{
		String strReturn = "";
	    String key, temp;
	    Set s = values.valueSet();
	    Iterator it = s.iterator();
	    
	    Log.d("isRecordReady", "ContentValue Length :: " + values.size());

	    while(it.hasNext()){
	       Map.Entry m = (Map.Entry)it.next();
	       key = m.getKey().toString();
	       temp = (String) m.getValue();
	       temp = temp.trim();
	       			
		   if (temp == null)
		       temp = "";
	       
	       if (key.equalsIgnoreCase("name") && temp.length() == 0) {
	    	   strReturn = String.format(Locale.getDefault(), "%s\"Name\" ", strReturn);
	       }

	       Log.d("isRecordReady", "Key:"+key+", values:"+ (temp == null ? null :temp.toString()));
	    }
	    // Example: a blank name gives strReturn "\"Name\" ", so the message ends in "filled-in:
	    // \"Name\" .".
	    if (strReturn.length() > 0) {
	    	strReturn = String.format(Locale.getDefault(), "The following fields have not been filled-in: %s.", strReturn);
	    }
	    return strReturn;
	}
	
	/**
	 * A name is available when no stored row has the trimmed name and it equals no reserved name,
	 * ignoring case. If the lookup fails, the name counts as available unless it is reserved.
	 */
	public static boolean isNameAvailable(final String desiredName, SQLiteDatabase db)
	{
		boolean isunique = true;
		String name =	desiredName.trim();
		final String query = String.format(Locale.getDefault(), selectIdByNameQuery(), escapeQuotes(name));
	
		SQLiteCursor cursor =	null;
		try {
			cursor =	(SQLiteCursor) db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				cursor.getInt(0);
				isunique =	false;
			}
		} catch (final SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		if (isunique) {
			// Make sure the reserved words are not being used
			for (int i = 0; i < AppUtils.reservedNames.length; i++) {
				if (name.equalsIgnoreCase(AppUtils.reservedNames[i])) {
					isunique =	false;
					break;
				}
			}
		}		
		
		return isunique;
	}




	/**
	 * COUNT(_id) counts rows with a non-null _id.
	 */
	public static String countAllQuery() {
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT COUNT(");
		sqlBuffer.append("userDB.pointcategory._id");
		sqlBuffer.append(") FROM ");
		sqlBuffer.append("userDB.pointcategory ");
		
		return sqlBuffer.toString();
	}
	
	
	

	// Names the point lists use when they save a category

	/** Prefix for DatabaseHelper.findRecordId, which appends the name condition. */
	public static String idLookupQuery() {
		// The string ends at WHERE with no trailing space.
		return "SELECT _id FROM userDB.pointcategory WHERE";
	}

	/**
	 * Despite its name, returns the whole WHERE-ending lookup prefix, not a bare table name.
	 */
	public static String tableName() {
		return idLookupQuery();
	}

	public static String maxIdQuery() {
		return selectMaxIdQuery();
	}

	/**
	 * An empty result means the values pass.
	 */
	public static String validate(ContentValues values) {
		return getMissingFieldsMessage(values);
	}
}
