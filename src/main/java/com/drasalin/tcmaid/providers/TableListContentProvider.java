package com.drasalin.tcmaid.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseHelper;

/**
 * Provider for one discipline's list tables, the house pattern of the other providers made general:
 * the path names the table, and for each table code 2n+1 is the whole table and code 2n+2 one row by
 * numeric _id. The tables are in the reference database file (t_* and tc_* list tables and the
 * reference tables); a table given as "userDB.name" is the user database's, attached to this
 * connection on first use, and its path is the bare name.
 */
public class TableListContentProvider extends ContentProvider {
	// uri matcher
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private final String[] tables;
	private DatabaseHelper databaseHelper;
	private static String databaseName = "";
	// the connection the user database was attached to
	private SQLiteDatabase attachedTo;

	protected TableListContentProvider(String authority, String... tables) {
		this.tables = tables;
		for (int i = 0; i < tables.length; i++) {
			String path = tables[i].substring(tables[i].indexOf('.') + 1);
			uriMatcher.addURI(authority, path, 2 * i + 1);
			// '#' matches digits only, so get(1) of a row uri is the numeric id.
			uriMatcher.addURI(authority, path + "/#", 2 * i + 2);
		}
	}

	// The table a uri names; an unknown uri throws.
	private String table(Uri uri) {
		int code = uriMatcher.match(uri);
		if (code < 1)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return tables[(code - 1) / 2];
	}

	private boolean isRow(Uri uri) {
		return uriMatcher.match(uri) % 2 == 0;
	}

	// For a row uri, table/7 with selection "a=1" gives "_id=7 AND (a=1)".
	private String where(Uri uri, String selection) {
		if (!isRow(uri))
			return selection;
		return "_id" + "=" + uri.getPathSegments().get(1)
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
	}

	private synchronized SQLiteDatabase database(String table) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		if (table.startsWith("userDB.") && db != attachedTo) {
			db.execSQL("ATTACH \"" + DatabaseHelper.userDbDirectory
					+ getContext().getString(R.string.tcmUserDatabase) + "\" AS userDB");
			attachedTo = db;
		}
		return db;
	}

	@Override
	public boolean onCreate() {
		// Same database name as the other providers.
		databaseName = getContext().getString(R.string.tcmDatabase) + "2.2.9"
				+ getContext().getString(R.string.database_extension);
		databaseHelper = new DatabaseHelper(getContext(), databaseName);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String name = table(uri);
		name = name.substring(name.indexOf('.') + 1);
		return (isRow(uri) ? "vnd.android.cursor.item/vnd.drasalin." : "vnd.android.cursor.dir/vnd.drasalin.") + name;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		if (isRow(uri))
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
		Cursor c = qb.query(database(table), projection, selection, selectionArgs, null, null, sortOrder);
		// register for notification
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		ContentValues val = (values != null) ? new ContentValues(values) : new ContentValues();
		// _id is the null-column hack, so an empty set still inserts a row.
		long rowId = database(table).insert(table, "_id", val);
		if (rowId > 0) {
			Uri workUri = ContentUris.withAppendedId(
					uri.buildUpon().path(uri.getPathSegments().get(0)).build(), rowId);
			getContext().getContentResolver().notifyChange(workUri, null);
			return workUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		int count = database(table).delete(table, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		int count = database(table).update(table, values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
