/*
 * Content provider for the auricular table of the app's SQLite database, reached under one
 * authority as the whole table (match code 1) or one row by numeric id (code 2). The static
 * matcher and projection map are built once at class load. onCreate must run before any other
 * call, because every operation reads databaseHelper. Query, update and delete turn the row form
 * into an _id filter ANDed with the caller's selection. Each change notifies observers of the URI,
 * so cursors registered in query can reload.
 */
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
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;

import java.util.HashMap;

public class AuricularCategoryListContentProvider extends ContentProvider {
	// uri matcher
	private static final UriMatcher uriMatcher;
	// projection map
	private static HashMap<String, String> projectionMap;
	private DatabaseHelper databaseHelper;
	/**
	 * Rebuilt in onCreate from two string resources around a fixed literal; being static, every
	 * instance shares the last value written.
	 */
	private static String databaseName = "";
	public AuricularCategoryListContentProvider() {
		
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count = 0;
		// Code 2 narrows to one row: for auricular/7, getPathSegments() is [auricular, 7], so
		// get(1) is 7 and the where clause becomes _id=7, or _id=7 AND (selection) when a
		// selection is given.
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete("auricular", // table
					selection, // where
					selectionArgs); // where args
			break;

		case 2:
			String cat_id = uri.getPathSegments().get(
					1);
			count = db.delete("auricular", // table
					"_id"
							+ "="
							+ cat_id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
									+ ')' : ""), // where
					selectionArgs); // where args
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.drasalin.auricular";

		case 2:
			return "vnd.android.cursor.item/vnd.drasalin.auricular";

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The table URI and the single-row form are accepted.
		if (uriMatcher.match(uri) != 1 && uriMatcher.match(uri) != 2) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues val;
		if (values != null) {
			val = new ContentValues(values);
		} else {
			val = new ContentValues();
		}
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// The nullColumnHack pointcat lets an empty ContentValues still insert a row, with
		// pointcat set to NULL; SQLite rejects an insert that names no columns.
		long rowId = db.insert("auricular", "pointcat", val);
		// insert returns -1 on failure, and that falls through to the SQLException. On success the
		// result is AuricularQueries.tcAuricularUri with the new row id appended; an id in a
		// row-form request URI is not used.
		if (rowId > 0) {
			Uri workUri = ContentUris.withAppendedId(AuricularQueries.tcAuricularUri, rowId);
			getContext().getContentResolver().notifyChange(workUri, null);
			return workUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		databaseName = getContext().getString(R.string.tcmDatabase) + "2.2.9" + getContext().getString(R.string.database_extension);
		databaseHelper = new DatabaseHelper(getContext(), databaseName);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1: {
			qb.setTables("auricular");
			// The projection map allows only _id and pointcat, and a null projection returns both.
			qb.setProjectionMap(projectionMap);
			break;
		}
		case 2:
			qb.setTables("auricular");
			qb.setProjectionMap(projectionMap);
			// The builder ANDs this clause with the caller's selection.
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// register for notification
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("auricular", values, selection, selectionArgs);
			break;

		case 2:
			String cat_id = uri.getPathSegments().get(1);
			count = db.update("auricular", values, "_id" + "=" + cat_id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static { // initialize uri matcher
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("org.drasalin.tcmaid.providers.auricular", "auricular",
				1);
		uriMatcher.addURI("org.drasalin.tcmaid.providers.auricular", "auricular" + "/#",
				2);
		// initialize projection map
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("pointcat", "pointcat");
	}
}
