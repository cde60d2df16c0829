/*
 * Builds SQL text for the userDB.formulascategory table and runs it as raw queries, where each
 * category keeps its formulas as one comma-separated id list in the formulas column. Each lookup
 * method formats a query, reads only the first cursor row and closes the cursor in finally. If no
 * row matches or an SQLException is passed to DatabaseHelper.logSqlException, the method returns
 * its starting value. addFormulaToCategory and moveFormulaBetweenCategories read that list through
 * getFormulasById, edit it as a string and write it back with an UPDATE.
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

public class FormulaCategoryDb {
	public static final Uri CONTENT_URI =
            Uri.parse("content://org.drasalin.tcmaid.providers.formulascategory/formulascategory");
	
	/**
	 * The result ends in " WHERE ", so a caller must append a condition before running it.
	 */
	public static String getSelectPrefix() {
		return "SELECT _id, name, desc, formulas " + " FROM userDB.formulascategory" + " WHERE ";
	}

	public static String buildFormulasByNameSql(String name) {
		// The name is inserted as-is, with no COLLATE NOCASE, so callers escape quotes first and
		// matching is case-sensitive.
		return "SELECT formulas FROM userDB.formulascategory WHERE " + "name" + "='" + name + "' ";
	}
	
	public static String getCountQuery() {
		return "SELECT COUNT(" + "userDB.formulascategory._id)" + " FROM userDB.formulascategory ";
	}
	public static String getIdByNameQuery() {
		// The %s placeholder takes an already-escaped name.
		return "SELECT _id" + " FROM userDB.formulascategory" + " WHERE name = '%s' COLLATE NOCASE";
	}
	public static String getMaxIdQuery() {
		return "SELECT MAX(_id)" + " FROM userDB.formulascategory";
	}
	public static String getIdByNameUnionQuery() {
		// The first %s matches main.fcategory.item_name and the second matches
		// userDB.formulascategory.name, so a hit in either table yields a row.
		return "SELECT _id" + " FROM " + "main" + "." + "fcategory" + " WHERE " +
				"item_name" + " = '%s' COLLATE NOCASE " + "UNION " + "SELECT _id" + " FROM " + "userDB" + "." + "formulascategory" + " WHERE " +
				"name" + " = '%s' COLLATE NOCASE";
	}
	public static String getNameByIdQuery() {
		// The result ends at "_id=" so the caller can append the numeric id directly.
		return "SELECT userDB.formulascategory.name FROM userDB.formulascategory WHERE userDB.formulascategory._id=";
	}
	public static String getFormulasByIdQuery() {
		// Must be formatted with a locale that prints ASCII digits, which is why getFormulasById
		// passes Locale.US.
		return "SELECT formulas " + " FROM userDB.formulascategory WHERE userDB.formulascategory._id=%d";
	}   

	// Doubles single quotes so a value can be placed inside an SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public static int countFormulas(String formulaCatName, SQLiteDatabase db) {
		int numberItems = 0;
		// The name is trimmed and escaped, but unlike existsByName the match is exact in case.
		String countQuery = buildFormulasByNameSql(escapeQuotes(formulaCatName.trim()));
		SQLiteCursor formulasCursor = null;
		try {
			formulasCursor = ((SQLiteCursor)db.rawQuery(countQuery, null));
			if (formulasCursor.moveToFirst()) {
				// The first column holds the comma-separated formula ids
				String allFormulas = formulasCursor.getString(0);

				if (allFormulas != null && allFormulas.length() > 0) {
					// For example, "3,7,12" splits into three ids. String.split drops trailing
					// empty pieces, so "3,7," counts as two.
					String[] individualFormulaIds = allFormulas.split(",");
					numberItems = individualFormulaIds.length;
				} else {
					numberItems = 0;
				}
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (formulasCursor != null && !formulasCursor.isClosed()) {
				formulasCursor.close();
			}
		}
		return numberItems;
	}

	public static boolean existsByName(String aFormulaCatName, SQLiteDatabase db) {
		boolean nameExists = false;
		// The name is trimmed before lookup, so " Tonics " matches "Tonics".
		String nameToFind = aFormulaCatName.trim();
		// Matching ignores ASCII case.
		String query = String.format(Locale.getDefault(), getIdByNameQuery(), escapeQuotes(nameToFind));
		SQLiteCursor formulaCatCursor = null;
		try {
			formulaCatCursor = ((SQLiteCursor)db.rawQuery(query, null));
			if (formulaCatCursor.moveToFirst()) {
				formulaCatCursor.getInt(0);
				nameExists = true;
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (formulaCatCursor != null && !formulaCatCursor.isClosed()) {
				formulaCatCursor.close();
			}
		}
		return nameExists;
	}

	/**
	 * 	Retrieve the formula category id based on its name, or 0 if not found
	 * @param itemName
	 * @return the category id, or 0
	 */
	public static int findIdByName(String itemName, SQLiteDatabase db) {
		int returnValue = 0;

		// The name is not trimmed here, so surrounding spaces must match the stored name exactly.
		String query = String.format(getIdByNameQuery(), escapeQuotes(itemName));

		SQLiteCursor cursor = null;

		try {
			cursor = ((SQLiteCursor)db.rawQuery(query, null));
			if (cursor.moveToFirst()) {
				// If several rows match case-insensitively, the first one returned wins; 0 signals
				// that nothing was found.
				returnValue = cursor.getInt(0);
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (cursor != null && ! cursor.isClosed()) {
				cursor.close();
			}
		}
		return returnValue;
	}

	public static boolean isNameUnused(String aFormulaCatName, SQLiteDatabase db) {
		boolean nameIsUnused = true;
		String nameToFind = escapeQuotes(aFormulaCatName.trim());
		// The same escaped name fills both placeholders, so a name counts as used if either the
		// built-in table or the user table already has it.
		String query = String.format(Locale.getDefault(),getIdByNameUnionQuery(), nameToFind, nameToFind);
		SQLiteCursor formulaCatCursor = null;
		try {
			formulaCatCursor = ((SQLiteCursor)db.rawQuery(query, null));
			if (formulaCatCursor.moveToFirst()) {
				formulaCatCursor.getInt(0);
				nameIsUnused = false;
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (formulaCatCursor != null && !formulaCatCursor.isClosed()) {
				formulaCatCursor.close();
			}
		}
		return nameIsUnused;
	}
	
	public static String getNameById(int anId, SQLiteDatabase db) {
		String name = "";
		// The id is an int, so plain concatenation yields a valid numeric literal.
		String query = getNameByIdQuery() + Integer.toString(anId);
		SQLiteCursor c = null;
		try {
			c = ((SQLiteCursor)db.rawQuery(query, null));
			if (c.moveToFirst()) {
				// If no row matches, the result stays ""; a row whose name column is NULL gives
				// null.
				name = c.getString(0);
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return name;
	}

	public static CharSequence getFormulasById(int anId, SQLiteDatabase db) {
		String query = String.format(Locale.US, getFormulasByIdQuery(), anId);
		SQLiteCursor formulasCursor = null;
		String formulas = null;
		try {
			formulasCursor = ((SQLiteCursor)db.rawQuery(query, null));
			if (formulasCursor.moveToFirst()) {
					formulas = formulasCursor.getString(0);
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (formulasCursor != null && !formulasCursor.isClosed()) {
				formulasCursor.close();
			}
		}
		return formulas;
	}
	
	/**
	 * Ensure we get all fields
	 */

	public static String getMissingFieldsMessage(ContentValues contentValue) {
		// Only the "name" key is checked. If the key is absent or non-blank, the result stays "".
		String message = "";

		Iterator<Map.Entry<String,Object>> iterator = contentValue.valueSet().iterator();
		Log.d("isRecordReady", "ContentValue Length :: " +contentValue.size());
		String key = "";
		String value = "";

		while (iterator.hasNext()) {
			Map.Entry<String,Object> entry = iterator.next();
			key = entry.getKey().toString();
			// Every value in the ContentValues must be a String or null, because any other type
			// makes this cast throw ClassCastException.
			value = (String)entry.getValue();

			if (value == null)
				value = "";
			value = value.trim();

			if (key.equalsIgnoreCase("name")) {
				if (value == null || value.length() == 0) {
					message = String.format(Locale.getDefault(), "%s\"Name\" ", message);
				}
			}
			Log.d("isRecordReady", "Key:" + key + ", values:" + (value == null ? null : value.toString()));
		}

		if (message.length() > 0) {
			// A blank name produces: The following fields have not been filled-in: "Name" .
			message = String.format(Locale.getDefault(), "The following fields have not been filled-in: %s.", message);
		}

		return message;
	}
	public static void addFormulaToCategory(int newCategory, int newFormulaId, SQLiteDatabase db) {
		String execSQL = null;

		// First read the existing items
		CharSequence existingFormulas = getFormulasById(newCategory, db);
		String existingList = existingFormulas == null ? null : existingFormulas.toString();

		if (existingList == null || existingList.length() == 0) {
			// The id is appended with no duplicate check, so callers that must avoid duplicates
			// test membership first. For example, an empty list with id 15 becomes "15".
			existingList = Integer.toString(newFormulaId);
		} else {
			// For example, "4,9" with id 15 becomes "4,9,15".
			existingList = String.format(Locale.US, "%s,%d", existingList, newFormulaId);
		}

		// We have the new list, update the record
		execSQL = String.format(Locale.US,
				"UPDATE userDB.formulascategory SET formulas = '%s' WHERE _id=%d", existingList, newCategory);
		try {
			db.execSQL(execSQL);
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
	}

	public static void moveFormulaBetweenCategories(
			int formulaId, int oldCategory, int newCategory, SQLiteDatabase db) {
		String execSQL = null;
		String existingList;
		CharSequence existingFormulas;
		String idString = "";

		idString = Integer.toString(formulaId);

		// Remove the formulaId from the previous category
		if (oldCategory != -1 && oldCategory > 1000 ) {
            existingFormulas = getFormulasById(oldCategory, db);
            existingList = existingFormulas == null ? null : existingFormulas.toString();

            if (existingList != null && existingList.length() > 0) {

                // For example, removing formula 12 from "5,12,8" keeps "5" and "8" and writes
                // "5,8".
                String[] allElements = existingList.split(",");
                String newList = "";
                boolean firstTime = true;

                for (String currString : allElements) {
                    if (idString.equalsIgnoreCase(currString)) {
                        // Ignore this element
                        continue;
                    } else {
                        // Add this element to the new list
                        if (firstTime) {
                            // Only the first kept element is trimmed; later ones are copied as
                            // they stand.
                            newList = currString.trim();
                            firstTime = false;
                        } else {
                            newList = String.format(Locale.getDefault(), "%s,%s", newList, currString);
                        }
                    }
                }

                // We have the new list, update the record
                execSQL = String.format(Locale.US,
                        "UPDATE userDB.formulascategory SET formulas = '%s' WHERE _id=%d", newList, oldCategory);
				try {
					db.execSQL(execSQL);
				} catch (SQLException e) {
					DatabaseHelper.logSqlException(e);
				}
			}
		}
		
		// Add the formulaId to the newCategory
		if (newCategory != -1 && newCategory > 1000) {
            existingFormulas = getFormulasById(newCategory, db);
            existingList = existingFormulas == null ? null : existingFormulas.toString();

            if (existingList == null || existingList.length() == 0) {
                // An empty or missing list needs no membership test.
                addFormulaToCategory(newCategory, formulaId, db);
            } else {
                // Match whole ids only, not substrings of other ids
                if (("," + existingList + ",").indexOf("," + idString + ",") == -1) {
                    // For example, id 1 in "12,31" becomes a search for ",1," in ",12,31,", which
                    // finds nothing, so 1 is appended.
                    addFormulaToCategory(newCategory, formulaId, db);
                }

            }
		}
	}

	public static String getCategoryName(int anId, SQLiteDatabase db) {
		// Same result as getNameById, including "" when no row matches.
		return getNameById(anId, db);
	}

}
