package com.drasalin.tcmaid.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Locale;

public class FavoritesDb
{
	public static final Uri FAVORITES_URI = Uri
			.parse("content://org.drasalin.tcmaid.providers.favorites/favorites");

	/**
	 * Ends with WHERE and a space, so the caller must append a condition.
	 */
	public static String selectPrefixQuery()
	{
		return "SELECT _id, name, type FROM userDB.favorites WHERE ";
	}

	/**
	 * On an empty table MAX gives one row holding NULL, not zero rows.
	 */
	public static String getMaxIdQuery()
	{
		return "SELECT MAX(_id) FROM userDB.favorites";
	}

	public static String selectAllQuery()
	{
		return "SELECT _id, name, type, items, inuse FROM userDB.favorites ";
	}

	public static String selectByTypeQuery(int type)
	{
		return String.format(Locale.US,"%s WHERE type = %d" ,selectAllQuery(), type);
	}

	/**
	 * Format with the type first, then the name. The '%s' here is a String.format slot, not a LIKE
	 * wildcard.
	 */
	public static String countInUseQuery()
	{
		return "SELECT count(_id) FROM userDB.favorites WHERE inuse=1 AND type=%d AND name LIKE '%s'";
	}

	public static String selectInUseNamesQuery()
	{
		return "SELECT name FROM userDB.favorites WHERE inuse=1 AND type=%d";
	}

	public static String selectInUseItemsQuery()
	{
		return "SELECT items FROM userDB.favorites WHERE inuse=1 AND type=%d";
	}

	/**
	 * Here the name comes before the type, unlike countInUseQuery.
	 */
	public static String selectItemsByNameQuery()
	{
		return "SELECT items FROM userDB.favorites WHERE name LIKE '%s' AND type=%d";
	}

	private static String literalText(String quoted)
	{	// The text that a quoted SQL literal with doubled quotes stands for
		return quoted.replace("''", "'");
	}

	// INSERT
	public static void insertFavorite(int favType, String nameString, String itemsString, int in_use, SQLiteDatabase mDB)
	{	// Insert a favorite into the database, saving it to disk
		// A name with a quote but no doubled quote has every quote doubled. A name that already
		// holds '' is left alone, so quotes are never doubled twice.
		int pos = nameString.indexOf("'");

		if (pos >= 0)
		{
			if (nameString.indexOf("''") < 0) // If a doubled quote is not already present
			{
				nameString = nameString.replaceAll("'", "''");
			}
		}
		String QUERY = String.format(Locale.US,
				"INSERT INTO userDB.favorites (type, name, items, inuse) VALUES (%d,?,?,%d)",
				favType, in_use);

		try
		{
			// literalText undoes the doubling, so O'Neil is bound and stored as O'Neil. Binding
			// the name keeps its quotes out of the SQL text.
			mDB.execSQL(QUERY, new Object[] { literalText(nameString), itemsString });
		}
		catch (SQLException e)
		{
			// Failures are only logged and the caller gets no signal. The other methods do the
			// same.
			DbUtils.logSqlException(e);
		}
	}

	// DELETE
	public static void deleteFavorite(String nameString, int favType, SQLiteDatabase mDB)
	{	// Delete a favorite from the database
		int pos = nameString.indexOf("'");
		if (pos >= 0)
		{
			if (nameString.indexOf("''") < 0) // If a doubled quote is not already present
			{
				nameString = nameString.replaceAll("'", "''");
			}
		}
		// The name is matched exactly, as stored by insertFavorite (O'Neil) or with its quotes
		// doubled as a list made on the favorites screen is stored (O''Neil).
		String QUERY = String.format(Locale.US,
				"DELETE FROM userDB.favorites WHERE type=%d AND name IN (?,?)", favType);
		try
		{
			mDB.execSQL(QUERY, new Object[] { literalText(nameString), nameString });
		}
		catch (SQLException e)
		{
			DbUtils.logSqlException(e);
		}
	}

	// UPDATE
	public static void clearInUse(SQLiteDatabase mDB, int favType)
	{	// Mark all the names in the favorites as not in use, saving it to disk
		// Only rows of the given type are cleared; other types keep their in-use flag.
		String QUERY = String.format(Locale.US,
				"UPDATE userDB.favorites SET inuse=0 WHERE type=%d", favType);
		try
		{
			mDB.execSQL(QUERY);
		}
		catch (SQLException e)
		{
			DbUtils.logSqlException(e);
		}
	}

	// UPDATE
	public static void markInUse(SQLiteDatabase mDB, int favType, String nameString)
	{	// Set a favorite as in use, saving it to disk
		int pos = nameString.indexOf("'");

		if (pos >= 0)
		{
			if (nameString.indexOf("''") < 0) // If a doubled quote is not already present
			{
				nameString = nameString.replaceAll("'", "''");
			}
		}
		String QUERY = String.format(Locale.US,
				"UPDATE userDB.favorites SET inuse=1 WHERE type=%d AND name IN (?,?)", favType);

		try
		{
			mDB.execSQL(QUERY, new Object[] { literalText(nameString), nameString });
		}
		catch (SQLException e)
		{
			DbUtils.logSqlException(e);
		}
	}

	// UPDATE
	public static void renameFavorite(SQLiteDatabase mDB, int favType, String oldName, String newName)
	{	// Rename a favorite
		int pos = oldName.indexOf("'");

		if (pos >= 0)
		{
			if (oldName.indexOf("''") < 0) // If a doubled quote is not already present
			{
				oldName = oldName.replaceAll("'", "''");
			}
		}

		pos = newName.indexOf("'");
		if (pos >= 0)
		{
			if (newName.indexOf("''") < 0) // If a doubled quote is not already present
			{
				newName = newName.replaceAll("'", "''");
			}
		}
		newName = newName.trim();
		String QUERY = String.format(Locale.US,
				"UPDATE userDB.favorites SET name=? WHERE type=%d AND name IN (?,?)", favType);
		try
		{
			mDB.execSQL(QUERY, new Object[] { literalText(newName), literalText(oldName), oldName });
		}
		catch (SQLException e)
		{
			DbUtils.logSqlException(e);
		}
	}

	// UPDATE
	public static void updateItems(SQLiteDatabase mDB, String itemsString, String nameString, int favType)
	{	// Update the items in the database, saving them to disk
		int pos = nameString.indexOf("'");
		if (pos >= 0)
		{
			if (nameString.indexOf("''") < 0) // If a doubled quote is not already present
			{
				nameString = nameString.replaceAll("'", "''");
			}
		}
		String QUERY = String.format(Locale.US,
				"UPDATE userDB.favorites SET items=? WHERE name IN (?,?) AND type=%d", favType);
		try
		{
			mDB.execSQL(QUERY, new Object[] { itemsString, literalText(nameString), nameString });
		}
		catch (SQLException e)
		{
			DbUtils.logSqlException(e);
		}
	}

	// SELECT
	public static String getItemsByName(SQLiteDatabase mDB, String nameString, int favType)
	{
		int pos = nameString.indexOf("'");
		if (pos >= 0)
		{
			if (nameString.indexOf("''") < 0) // If a doubled quote is not already present
			{
				nameString = nameString.replaceAll("'", "''");
			}
		}
		String QUERY = String.format(Locale.US,
				"SELECT items FROM userDB.favorites WHERE name IN (?,?) AND type=%d", favType);

		SQLiteCursor mCursor = null;
		String item = null;
		try
		{
			mCursor = (SQLiteCursor)mDB.rawQuery(QUERY, new String[] { literalText(nameString), nameString });
			// Only the first matching row is used. The result stays null when nothing matches or
			// the query fails.
			if (mCursor.moveToFirst())
			{
				item = mCursor.getString(0);
			}
		}
		catch (SQLException e)
		{
			DbUtils.logSqlException(e);
		}
		finally
		{
			if (mCursor != null && !mCursor.isClosed())
			{
				mCursor.close();
			}
		}
		return item;
	}

	// SELECT
	public static String getInUseName(SQLiteDatabase mDB, int favType)
	{
		String QUERY = String.format(Locale.US, selectInUseNamesQuery(), favType);

		SQLiteCursor mCursor = null;
		String nameString = null;
		try
		{
			mCursor = (SQLiteCursor)mDB.rawQuery(QUERY, null);
			// Only the first in-use row is read. The result is null when none is in use or the
			// query fails.
			if (mCursor.moveToFirst())
			{
				nameString = mCursor.getString(0);
				// Doubled quotes in the stored name are turned back into single quotes before
				// returning.
				int pos = nameString.indexOf("''");
				if (pos >= 0)
				{
					nameString = nameString.replaceAll("''", "'");
				}
			}
		}
		catch (SQLException e)
		{
			DbUtils.logSqlException(e);
		}
		finally
		{
			if ((mCursor != null) && (!mCursor.isClosed()))
			{
				mCursor.close();
			}
		} // end finally
		return nameString;
	}

	// SELECT
	public static String getInUseItems(SQLiteDatabase mDB, int favType)
	{
		String QUERY = String.format(Locale.US, selectInUseItemsQuery(), favType);

		SQLiteCursor mCursor = null;
		String itemString = null;
		try
		{
			mCursor = (SQLiteCursor)mDB.rawQuery(QUERY, null);
			if (mCursor.moveToFirst())
			{
				itemString = mCursor.getString(0);
			}
		}
		catch (SQLException e)
		{
			DbUtils.logSqlException(e);
		}
		finally
		{
			if ((mCursor != null) && (!mCursor.isClosed()))
			{
				mCursor.close();
			}
		}
		return itemString;
	}

	// SELECT
	public static boolean isInUse(SQLiteDatabase mDB, String nameString, int favType)
	{
		int pos = nameString.indexOf("'");
		if (pos >= 0)
		{
			if (nameString.indexOf("''") < 0) // If a doubled quote is not already present
			{
				nameString = nameString.replaceAll("'", "''");
			}
		}
		String QUERY = String.format(Locale.US,
				"SELECT count(_id) FROM userDB.favorites WHERE inuse=1 AND type=%d AND name IN (?,?)", favType);

		SQLiteCursor mCursor = null;
		int inUse = 0;
		try
		{
			mCursor = (SQLiteCursor) mDB.rawQuery(QUERY, new String[] { literalText(nameString), nameString });
			if (mCursor.moveToFirst())
			{
				inUse = mCursor.getInt(0);
			}
		}
		catch (SQLException e)
		{
			DbUtils.logSqlException(e);
		}
		finally
		{
			if ((mCursor != null) && (!mCursor.isClosed()))
			{
				mCursor.close();
			}
		}
		// True only when exactly one in-use row matches; zero or several matches give false.
		return (inUse == 1);
	}
}
