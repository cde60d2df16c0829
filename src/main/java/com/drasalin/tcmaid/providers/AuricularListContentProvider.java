/*
 * Content provider for the auricular authority that serves the t_auricular and tc_auricular
 * tables. Every URI its own matcher does not know goes to an embedded
 * AuricularCategoryListContentProvider, which serves the auricular table. Both providers build
 * their own DatabaseHelper with the same database name. onCreate attaches the embedded provider,
 * which runs that provider's onCreate; this must happen before any delegated call. tc_auricular is
 * only queried: delete and update make its table form a no-op, and insert refuses both of its
 * forms.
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

public class AuricularListContentProvider extends ContentProvider {
	// uri matcher
	private static final UriMatcher uriMatcher;
	// projection map
	private static HashMap<String, String> projectionMap;

	private DatabaseHelper databaseHelper;
	private static String databaseName = "";
	// The auricular authority is registered for this provider only; the uris it does not match (the
	// auricular table itself) go to the category provider.
	private final AuricularCategoryListContentProvider categoryProvider = new AuricularCategoryListContentProvider();
	
	public AuricularListContentProvider() {
		
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count = 0;
		// Codes are 1 t_auricular, 2 t_auricular/#, 3 tc_auricular and 4 tc_auricular/#. Code 4
		// has no case here, so it reaches the default branch. The embedded provider knows only
		// auricular paths, so it throws IllegalArgumentException for it.
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete("t_auricular", // table
					selection, // where
					selectionArgs); // where args
			break;

		case 2:
			// For t_auricular/12, get(1) is 12 and the clause becomes _id=12, plus AND (selection)
			// when one is given.
			String auricularId = uri.getPathSegments().get(
					1);
			count = db.delete("t_auricular", // table
					"_id"
							+ "="
							+ auricularId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
									+ ')' : ""), // where
					selectionArgs); // where args
			break;

		case 3:
			// nothing is deleted from tc_auricular
			count = 0;
			break;

		default:
			// Delegated results return at once; the embedded provider sends its own change
			// notification.
			return categoryProvider.delete(uri, selection, selectionArgs);
		}
		// This also fires for code 3, though nothing changed.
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

		case 3:
			// Both tc_auricular forms reuse the MIME types of t_auricular.
			return "vnd.android.cursor.dir/vnd.drasalin.auricular";

		case 4:
			return "vnd.android.cursor.item/vnd.drasalin.auricular";

		default:
			return categoryProvider.getType(uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// t_auricular and t_auricular/# are accepted; both tc_auricular forms throw.
		if (uriMatcher.match(uri) == UriMatcher.NO_MATCH)
			return categoryProvider.insert(uri, values);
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
		// point, as the nullColumnHack, lets an empty value set insert a row with point NULL. A
		// result of -1 (failure) or 0 throws below. Success returns AuricularQueries.auricularUri
		// with the new id appended.
		long rowId = db.insert("t_auricular", "point", val);
		if (rowId > 0) {
			Uri workUri = ContentUris.withAppendedId(AuricularQueries.auricularUri,
					rowId);
			getContext().getContentResolver().notifyChange(workUri, null);
			return workUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// This is the same name the embedded provider builds, so both helpers open the same
		// database. Each class keeps its own static copy.
		databaseName = getContext().getString(R.string.tcmDatabase) +
					   "2.2.9" +
					   getContext().getString(R.string.database_extension);
		databaseHelper = new DatabaseHelper(getContext(), databaseName);
		// attachInfo gives the embedded provider this context and calls its onCreate, which
		// creates its DatabaseHelper. Without this step, its delegated methods would run against a
		// null helper.
		categoryProvider.attachInfo(getContext(), null);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1: {
			qb.setTables("t_auricular");
			// One eight-column projection map serves both tables, and the builder rejects
			// requested columns outside it.
			qb.setProjectionMap(projectionMap);
			break;
		}
		case 2:
			qb.setTables("t_auricular");
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("_id" + "=" + uri.getPathSegments()
					.get(1));
			break;
		case 3: {
			qb.setTables("tc_auricular");
			qb.setProjectionMap(projectionMap);
			break;
		}
		case 4:
			qb.setTables("tc_auricular");
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;

		default:
			return categoryProvider.query(uri, projection, selection, selectionArgs, sortOrder);
		} /* End Switch */
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// The cursor is registered below on the request URI, so a notifyChange on that URI lets
		// observers reload it.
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
			count = db.update("t_auricular", values, selection, selectionArgs);
			break;

		case 2:
			String dwaId = uri.getPathSegments().get(1);
			count = db.update("t_auricular", values, "_id" + "=" + dwaId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')'	: ""), selectionArgs);
			break;

		case 3:
			// nothing is updated in tc_auricular
			count = 0;
			break;

		default:
			return categoryProvider.update(uri, values, selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static { // initialize uri matcher
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("org.drasalin.tcmaid.providers.auricular", "t_auricular",
				1);
		uriMatcher.addURI("org.drasalin.tcmaid.providers.auricular", "t_auricular" + "/#",
				2);
		uriMatcher.addURI("org.drasalin.tcmaid.providers.auricular", "tc_auricular",
				3);
		uriMatcher.addURI("org.drasalin.tcmaid.providers.auricular", "tc_auricular" + "/#",
				4);
		// initialize projection map
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("point", "point");
		projectionMap.put("pointcat", "pointcat");
		projectionMap.put("nada", "nada");
		projectionMap.put("battlefield", "battlefield");
		projectionMap.put("acacd", "acacd");
		projectionMap.put("stopsmoking", "stopsmoking");
		projectionMap.put("weightloss", "weightloss");
	}
}
