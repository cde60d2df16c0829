/*
 * Content provider for the favorites authority over the favorites table, reached as a directory
 * URI (code 1) or a numeric row URI (code 2). Its matcher and five-column projection map are
 * static and built at class load. onCreate must run first, because each method reads
 * databaseHelper. Row URIs turn into an _id filter ANDed with any caller selection. Writes notify
 * observers of the URI, and query registers each cursor on its URI so it can be refreshed.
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
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.FavoritesDb;

import java.util.HashMap;

public class FavoritesListContentProvider extends ContentProvider {
	// uri matcher
	private static final UriMatcher uriMatcher;
	// projection map
	private static HashMap<String, String> projectionMap;
	private DatabaseHelper databaseHelper;
	/**
	 * Assigned in onCreate; being static, every instance shares the last value written.
	 */
	private static String databaseName = "";

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// For favorites/9, getPathSegments().get(1) is 9, giving _id=9 or _id=9 AND (selection).
		// Code 1 with no selection removes every row.
		switch (uriMatcher.match(uri)) {
		case 1: // '\001'
			count = db.delete("favorites", selection, selectionArgs);
			break;

		case 2:
			String rowId = uri.getPathSegments().get(1);
			count = db.delete("favorites", "_id" + "=" + rowId + 
					(TextUtils.isEmpty(selection) ? "" : (new StringBuilder()).append(
							" AND (").append(selection).append(')').toString()), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder())
					.append("Unknown URI ").append(uri).toString());
		}
		// Fires regardless of count.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// There is no default case, so unmatched codes drop through to the throw.
		switch (uriMatcher.match(uri)) {
		case 1: // '\001'
			return "vnd.android.cursor.dir/vnd.drasalin.favorites";

		case 2: // '\002'
			return "vnd.android.cursor.item/vnd.drasalin.favorites";
		}
		throw new IllegalArgumentException((new StringBuilder())
				.append("Unknown URI ").append(uri).toString());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues rowValues;
		long rowId;
		// The table URI and the row form favorites/# are accepted; any other URI throws.
		if (uriMatcher.match(uri) != 1 && uriMatcher.match(uri) != 2)
			throw new IllegalArgumentException((new StringBuilder())
					.append("Unknown URI ").append(uri).toString());
		if (values != null)
			rowValues = new ContentValues(values);
		else
			rowValues = new ContentValues();
		// type is the nullColumnHack, so an empty value set still inserts a row, with type NULL.
		rowId = databaseHelper.getWritableDatabase().insert(
				"favorites", "type",
				rowValues);
		// A -1 failure or a 0 id throws. Success returns FavoritesDb.FAVORITES_URI plus the new
		// id, even when the request used a row URI.
		if (rowId > 0L) {
			Uri rowUri = ContentUris.withAppendedId(
					FavoritesDb.FAVORITES_URI, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		} else {
			throw new SQLException((new StringBuilder())
					.append("Failed to insert row into ").append(uri)
					.toString());
		}
	}

	@Override
	public boolean onCreate() {
		databaseName = getContext().getString(R.string.tcmDatabase) + 
				 "2.2.9" +
				 getContext().getString(R.string.database_extension);
		databaseHelper = new DatabaseHelper(getContext(), databaseName);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String [] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder;
		SQLiteDatabase db;
		Cursor cursor;
		queryBuilder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1: // '\001'
			queryBuilder.setTables("favorites");
			// Only _id, type, name, items and inuse can be selected, and a null projection yields
			// all five.
			queryBuilder.setProjectionMap(projectionMap);
			break;

		case 2: // '\002'
			queryBuilder.setTables("favorites");
			queryBuilder.setProjectionMap(projectionMap);
			// Combined with the caller's selection by AND.
			queryBuilder.appendWhere((new StringBuilder()).append(
					"_id").append("=").append(
					uri.getPathSegments().get(1)).toString());
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder())
					.append("Unknown URI ").append(uri).toString());
		}
		db = databaseHelper.getReadableDatabase();
		cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Lets observers of this URI reload the cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		// The writable handle is fetched before the URI is checked, so an unknown URI still opens
		// it before the throw.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1: // '\001'
			// A null selection here updates every row.
			count = db.update("favorites",
					values, selection, selectionArgs);
			break;

		case 2: // '\002'
			String rowId = uri.getPathSegments().get(1);
			count = db.update("favorites",
					values, (new StringBuilder()).append(
							"_id").append("=").append(
							rowId).append(
							TextUtils.isEmpty(selection) ? "" : (new StringBuilder())
									.append(" AND (").append(selection).append(')')
									.toString()).toString(), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder())
					.append("Unknown URI ").append(uri).toString());
		}
		// Sent for the request URI, not for each changed row.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// UriMatcher.NO_MATCH is returned for unknown paths.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// # matches digits only, so favorites/x gets NO_MATCH and every method throws
		// IllegalArgumentException.
		uriMatcher.addURI("org.drasalin.tcmaid.providers.favorites",
				"favorites", 1);
		uriMatcher.addURI("org.drasalin.tcmaid.providers.favorites",
				"favorites/#", 2);
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id",
				"_id");
		projectionMap.put("type",
				"type");
		projectionMap.put("name",
				"name");
		projectionMap.put("items",
				"items");
		projectionMap.put("inuse",
				"inuse");
	}
}
