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

/**
 * Provider for the favorites table. Code 1 is the table and code 2 is one row by numeric _id.
 */
public class FavoritesListContentProvider extends ContentProvider {
	// uri matcher
	private static final UriMatcher uriMatcher;
	// projection map
	private static HashMap<String, String> projectionMap;
	private DatabaseHelper databaseHelper;
	private static String databaseName = "";

	@Override
	public int delete(Uri uri, String s, String[] as) {
		int ii = 0;
		SQLiteDatabase sqlitedatabase = databaseHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1: // '\001'
			ii = sqlitedatabase.delete("favorites", s, as);
			break;

		case 2:
			String s1 = uri.getPathSegments().get(1);
			// For example, favorites/12 with "inuse=1" gives "_id=12 AND (inuse=1)"; with no
			// selection it gives "_id=12".
			ii = sqlitedatabase.delete("favorites", "_id" + "=" + s1 + 
					(TextUtils.isEmpty(s) ? "" : (new StringBuilder()).append(
							" AND (").append(s).append(')').toString()), as);
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder())
					.append("Unknown URI ").append(uri).toString());
		}
		// Notifies on the incoming uri even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return ii;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1: // '\001'
			return "vnd.android.cursor.dir/vnd.drasalin.favorites";

		case 2: // '\002'
			return "vnd.android.cursor.item/vnd.drasalin.favorites";
		}
		// Any unmatched uri, including NO_MATCH, reaches this throw.
		throw new IllegalArgumentException((new StringBuilder())
				.append("Unknown URI ").append(uri).toString());
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		ContentValues contentvalues1;
		long l;
		// The table URI and the row form favorites/# are accepted; any other URI throws.
		if (uriMatcher.match(uri) != 1 && uriMatcher.match(uri) != 2)
			throw new IllegalArgumentException((new StringBuilder())
					.append("Unknown URI ").append(uri).toString());
		// Works on a copy of the caller's values, or an empty set for null.
		if (contentvalues != null)
			contentvalues1 = new ContentValues(contentvalues);
		else
			contentvalues1 = new ContentValues();
		l = databaseHelper.getWritableDatabase().insert(
				"favorites", "type",
				contentvalues1);
		// insert returns -1 on failure; only a positive id counts as success.
		if (l > 0L) {
			// The row URI is built on FavoritesDb.FAVORITES_URI, not on the uri passed in.
			Uri uri1 = ContentUris.withAppendedId(
					FavoritesDb.FAVORITES_URI, l);
			getContext().getContentResolver().notifyChange(uri1, null);
			return uri1;
		} else {
			throw new SQLException((new StringBuilder())
					.append("Failed to insert row into ").append(uri)
					.toString());
		}
	}

	@Override
	public boolean onCreate() {
		// Same database name as the other providers.
		databaseName = getContext().getString(R.string.tcmDatabase) + 
				 "2.2.9" +
				 getContext().getString(R.string.database_extension);
		databaseHelper = new DatabaseHelper(getContext(), databaseName);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String [] projection, String selection, String[] selectionArgs, String s1) {
		SQLiteQueryBuilder sitequerybuilder;
		SQLiteDatabase sqlitedatabase;
		Cursor cursor;
		sitequerybuilder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1: // '\001'
			sitequerybuilder.setTables("favorites");
			// Five columns are mapped; a null projection returns _id, type, name, items and inuse.
			sitequerybuilder.setProjectionMap(projectionMap);
			break;

		case 2: // '\002'
			sitequerybuilder.setTables("favorites");
			sitequerybuilder.setProjectionMap(projectionMap);
			sitequerybuilder.appendWhere((new StringBuilder()).append(
					"_id").append("=").append(
					uri.getPathSegments().get(1)).toString());
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder())
					.append("Unknown URI ").append(uri).toString());
		}
		sqlitedatabase = databaseHelper.getReadableDatabase();
		cursor = sitequerybuilder.query(sqlitedatabase, projection, selection,
				selectionArgs, null, null, s1);
		// The cursor hears notifyChange calls that the write methods make on this uri.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues contentvalues, String s, String[] as) {
		int ii = 0;
		SQLiteDatabase sqlitedatabase = databaseHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1: // '\001'
			ii = sqlitedatabase.update("favorites",
					contentvalues, s, as);
			break;

		case 2: // '\002'
			String s1 = uri.getPathSegments().get(1);
			// Same id-plus-parenthesised-selection rule as delete.
			ii = sqlitedatabase.update("favorites",
					contentvalues, (new StringBuilder()).append(
							"_id").append("=").append(
							s1).append(
							TextUtils.isEmpty(s) ? "" : (new StringBuilder())
									.append(" AND (").append(s).append(')')
									.toString()).toString(), as);
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder())
					.append("Unknown URI ").append(uri).toString());
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ii;
	}

	static {
		// 0xffffffff is -1, the value of UriMatcher.NO_MATCH, returned for unknown paths.
		uriMatcher = new UriMatcher(0xffffffff);
		uriMatcher.addURI("org.drasalin.tcmaid.providers.favorites",
				"favorites", 1);
		// '#' admits only a numeric segment, so get(1) is always digits.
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
