/*
 * Holds one quiz session and builds SQL strings for userDB.quizsessions and a t_quizsessions
 * table. The full constructor supplies a Date for save, which picks the next _id and inserts the
 * row; the short constructor carries the date as text for summary rows. Several query methods end
 * at WHERE or contain %d or %s, so the caller must append a condition or run String.format first.
 * A row with _id -1 serves as a sentinel: selectOrderedQuery skips it, and deleteSentinelQuery
 * removes it.
 */
package com.drasalin.tcmaid.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QuizSession {
	
	int id;
	int area;
	String type;	
	int questions;
	int correct;
	String category;
	String missed;
	String idMissed;
	String dateString;
	int seconds;
	Date date;
	
	public static final Uri SESSIONS_URI =	Uri.parse("content://org.drasalin.tcmaid.providers.quizsessions/quizsessions");
	public static final Uri TEMP_SESSIONS_URI =	Uri.parse("content://org.drasalin.tcmaid.providers.quizsessions/t_quizsessions");
	
	public QuizSession() {};
	
	public QuizSession(int id, int area, String type, String category, String missed, String idMissed, int questions, int correct, int seconds, Date date) {
		this.id = id;
		this.area = area;
		this.type = type;
		this.category = category;
		this.missed = missed;
		this.idMissed = idMissed;
		this.questions = questions;
		this.correct = correct;
		this.seconds = seconds;
		this.date = date;
	}
	

	/**
	 * Leaves date null and category, missed, idMissed and seconds at their defaults, so save must
	 * not be called on such an object, because formatting a null date throws.
	 */
	public QuizSession(int id, int area, String type, int questions, int correct, String date) {
		this.id = id;
		this.area = area;
		this.type = type;
		this.questions = questions;
		this.correct = correct;
		this.dateString = date;
	}	
	
	/**
	 * Save quiz session details to the database
	 */
	public void save(SQLiteDatabase db){

		//create formatted date
		final SimpleDateFormat dateFormat =	new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		// The new _id is MAX(_id) + 1. For an empty table MAX is NULL, getInt reads it as 0, and
		// the id becomes 1. MAX 41 gives 42. If only the -1 sentinel row exists, the id becomes 1.
		int maxId = 1;
		final String query = "SELECT MAX(_id) FROM userDB.quizsessions";
		// If this query fails, maxId stays 1.
		SQLiteCursor cursor =	null;
		try {
			cursor =	(SQLiteCursor) db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				maxId = 1 + Math.max(0, cursor.getInt(0));
			}
			// Closes on the success path; finally covers the failure path, and its isClosed check
			// prevents a second close.
			cursor.close();
		} catch (final SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		final ContentValues values =	new ContentValues();
		values.put("_id",       Integer.toString(maxId));
		values.put("area",      Integer.toString(this.area));
		values.put("questions", Integer.toString(this.questions));
		values.put("correct",   Integer.toString(this.correct));
		values.put("seconds",   Integer.toString(this.seconds));
		values.put("type",      this.type);
		values.put("category",  this.category);
		values.put("missed",    this.missed);
		values.put("id_missed", this.idMissed);
		// date must be non-null.
		values.put("date",      dateFormat.format(this.date));
		
		try {
			// db.insert returns -1 instead of throwing for most failures, so this catch sees only
			// exceptions.
			db.insert("userDB.quizsessions", null, values);
		} catch (final SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
		
	}	
	
	/**
	 * The caller's text must supply a VALUES list or a SELECT with six columns in this order; the
	 * table name has no userDB. prefix, unlike the other queries.
	 */
	public static String buildInsertQuery(String query) {
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("INSERT INTO t_quizsessions ");
		sqlBuffer.append("(_id, _date, _area, _correct, _questions, _type) ");
		sqlBuffer.append(query);
		
		return sqlBuffer.toString();
		
	}
	
	/**
	 * Columns come in the same order as buildInsertQuery's list, with date at index 1. There is no
	 * WHERE clause.
	 */
	public static String selectSummaryQuery() {
		final StringBuilder sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT ");
		sqlBuffer.append("userDB.quizsessions._id");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.date");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.area");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.correct");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.questions");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.type");
		sqlBuffer.append(" ");
		sqlBuffer.append("FROM ");
		sqlBuffer.append("userDB.quizsessions ");
		
		return sqlBuffer.toString();
	}	

	/**
	 * Ends at WHERE for the caller's condition; cursor indexes 0 to 9 follow the appended order,
	 * with date last.
	 */
	public static String selectDetailsQuery() {
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT ");
		sqlBuffer.append("userDB.quizsessions._id");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.area");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.questions");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.correct");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.seconds");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.type");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.category");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.missed");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.id_missed");
		sqlBuffer.append(", ");
		sqlBuffer.append("userDB.quizsessions.date");
		sqlBuffer.append(" ");
		sqlBuffer.append("FROM ");
		sqlBuffer.append("userDB.quizsessions");
		sqlBuffer.append(" ");
		sqlBuffer.append("WHERE ");
		return sqlBuffer.toString();
	}
		
	
	//Description: This method returns a query that will retrieve all the details needed
	//to show the Saved Quiz Sessons
	public static String selectOrderedQuery() {
		// _id>0 skips the -1 sentinel row, and ORDER BY 2 sorts by the date text. For dates
		// written by save in yyyy-MM-dd HH:mm:ss form, text order is time order.
		final StringBuilder sqlBuffer =	new StringBuilder();
		sqlBuffer.append(QuizSession.selectSummaryQuery());
		sqlBuffer.append(" WHERE userDB.quizsessions._id>0 ");
		sqlBuffer.append(" ORDER BY 2 ");
		
		return sqlBuffer.toString();
	}
	
	/**
	 * Includes the sentinel row whenever it is present.
	 */
	public static String countAllQuery() {
		final StringBuilder	sqlBuffer =	new StringBuilder();
		sqlBuffer.append("SELECT COUNT(");
		sqlBuffer.append("userDB.quizsessions._id");
		sqlBuffer.append(") FROM ");
		sqlBuffer.append("userDB.quizsessions ");
		
		return sqlBuffer.toString();
	}
	
	/**
	 * The %s sits inside the LIKE quotes and is not escaped here. Without % in the value it
	 * matches the whole date, ignoring ASCII case.
	 */
	public static String selectIdByDateQuery() {
		final StringBuilder	sqlBuffer = new StringBuilder();
		sqlBuffer.append("SELECT _id ")
			.append("FROM ")
			.append("userDB.quizsessions")
			.append(" WHERE ")
			.append("date")
			.append(" LIKE ").append("'%s'");		
		
		return sqlBuffer.toString();
	}		
	
	/**
	 * Description: This method returns a query that will retrieve quiz session information for a single session
	 * NOTE: String must be used in a String.format with an integer value prior to execution
	 * @return A SQL query as a String 
	 */	
	public static String selectByIdQuery() {
		// Example: String.format(selectByIdQuery(), 7) ends in "WHERE userDB.quizsessions._id=7".
		final StringBuilder sqlBuffer =	new StringBuilder();
		sqlBuffer.append(selectSummaryQuery());
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append("userDB.quizsessions._id");
		sqlBuffer.append("=%d");
	
		return sqlBuffer.toString();
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the area
	 */
	public int getArea() {
		return area;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the questions
	 */
	public int getQuestions() {
		return questions;
	}

	/**
	 * @return the correct
	 */
	public int getCorrect() {
		return correct;
	}

	/**
	 * @return the dateString
	 */
	public String getDateString() {
		return dateString;
	}

	/**
	 * Deletes a 'sentinel' row from the table
	 * @return The query to delete the sentinel row
	 */
	public static String deleteSentinelQuery()
	{
		final StringBuilder sqlBuffer =	new StringBuilder();
		sqlBuffer.append("DELETE FROM ");
		sqlBuffer.append("userDB.quizsessions");
		sqlBuffer.append(" WHERE ");		
		sqlBuffer.append("_id").append(" = ").append("-1");
		
		return sqlBuffer.toString();		
	}
	
	public static String deleteTempQuery()
	{
		// With no WHERE clause, every row of t_quizsessions is removed.
		final StringBuilder sqlBuffer =	new StringBuilder();
		sqlBuffer.append("DELETE FROM t_quizsessions");
		
		return sqlBuffer.toString();		
	}
	
	
}
