/*
 * Builds SQL for the waa zone table, which exists in both the main and userDB schemas, and renders
 * one zone as HTML table rows. Most methods return query text: select and count prefixes for each
 * schema, unions that merge both schemas sorted by zone, and statements that fill, empty and
 * de-duplicate the t_waa temp table, used in the order clear, insert, remove duplicates.
 * loadCompleteRecord reads one zone into the static fields, and buildRecordHtml then formats them,
 * embedding a base64 needle image from renderNeedleImage when one can be drawn. validateZone and
 * findMissingFields check ContentValues for a zone and return a message that is empty when the
 * values pass.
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
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.draw.PointDraw;
import com.drasalin.tcmaid.misc.AppUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WristAnkleQueries
{
    /**
     * Content URIs for the waa and t_waa paths under one provider authority.
     */
    public static final Uri waaUri = Uri.parse("content://org.drasalin.tcmaid.providers.waa/waa");
    public static final Uri tempWaaUri = Uri.parse("content://org.drasalin.tcmaid.providers.waa/t_waa");

    // Values of the last loaded record
    private static String zoneName = "";
    /**
     * Shared by every caller: loadCompleteRecord overwrites these and buildRecordHtml reads them,
     * so an id that matches no row leaves the previous zone's values in place.
     */
    private static String location = "";
    private static String position = "";
    private static String tips = "";
    private static String anatomy = "";
    private static String dermatome = "";
    private static String indications = "";
    private static String extraIndications = "";
    private static String combinations = "";
    private static String attributes = "";
    private static String reinforcements = "";
    private static String  primaryUse = "";
    private static String notes = "";
	
    /// ---------------------------------------
    /// WA Database SQL Statements
    /// ---------------------------------------

    //
    //  WA Temp table support
    //
    public static String insertQuery(String xyzQuery)
    {
        // If the select text contains either tested marker, it is expected to yield three columns
        // and the xyz column is filled too. Otherwise it must yield exactly _id and zone, in that
        // order, to match the insert list.
        if (xyzQuery.contains("mXyz") || xyzQuery.contains("uXyz)"))
        {
            return "INSERT INTO t_waa (_id, zone, xyz) " + xyzQuery;
        }
        return "INSERT INTO t_waa (_id, zone) " + xyzQuery;
    }
    /**
     * mainXyzQuery is appended after WHERE as a bare condition, while userXyzQuery is wrapped in
     * parentheses so that an OR inside it stays grouped. UNION also drops rows repeated in both
     * schemas.
     */
    public static String unionQuery(String mainXyzQuery, String userXyzQuery)
    {
        // Select from the main database first, then the user database
        // This query selects the _id and the zone columns
        String query = WristAnkleQueries.selectMainIdZoneQuery() + " WHERE " +
                       mainXyzQuery +
                       " UNION " +
                       WristAnkleQueries.selectUserIdZoneQuery() + " WHERE (" +
                       userXyzQuery +
                       ") ORDER BY 2 ";     // Sort the resultant merged tables on the second column, which is zone

        return query;
    }
    /**
     * format1 and format2 fill the %s third column of each select; for example, format1
     * "main.waa.location" selects _id, zone and location. Both sides must yield the same number of
     * columns for the UNION to run.
     */
    public static String formattedUnionQuery(String format1, String mainXyzQuery, String format2, String userXyzQuery)
    {
        // Select from the main database first, then the user database
        // This query selects the _id and the zone columns with an XYZ component
        String query = String.format(Locale.getDefault(), WristAnkleQueries.selectMainIdZoneFormat(), format1) + " WHERE " +
                            mainXyzQuery +
                       " UNION " +
                       String.format(Locale.getDefault(), WristAnkleQueries.selectUserIdZoneFormat(), format2) + " WHERE (" +
                            userXyzQuery +
                       ") ORDER BY 2 ";     // Sort the resultant merged tables on the second column, which is zone

        return query;
    }
    /**
     * These 13 names line up by index with userColumnNames, columnLabels, columnLabelsWithImages,
     * columnIndices and unsetColumnFlags, so a new column must go in at the same index in each.
     * Index 0 here is zone, which is cursor index 1 in selectMainRecordQuery.
     */
    public static String[] mainColumnNames()
    {
        // An array initializer builds a new array on every call, so a caller may modify the result
        // without affecting other callers.
        String []
        mColumnArray =
                {
                        "main.waa.zone",
                        "main.waa.location",
                        "main.waa.position",
                        "main.waa.tips",
                        "main.waa.anatomy",
                        "main.waa.dermatome",
                        "main.waa.indications",
                        "main.waa.extra_indications",
                        "main.waa.combinations",
                        "main.waa.attributes",
                        "main.waa.reinforcements",
                        "main.waa.primary_use",
                        "main.waa.notes"};

        return mColumnArray;
    }
    /**
     * Same order as mainColumnNames, but with the userDB schema prefix.
     */
    public static String[] userColumnNames()
    {
        String []
        mColumnArray =
                {
                        "userDB.waa.zone",
                        "userDB.waa.location",
                        "userDB.waa.position",
                        "userDB.waa.tips",
                        "userDB.waa.anatomy",
                        "userDB.waa.dermatome",
                        "userDB.waa.indications",
                        "userDB.waa.extra_indications",
                        "userDB.waa.combinations",
                        "userDB.waa.attributes",
                        "userDB.waa.reinforcements",
                        "userDB.waa.primary_use",
                        "userDB.waa.notes"};

        return mColumnArray;
    }
    public static String[] columnLabels()
    {
        String []
        mColumnArray =
                {
                        "Name",
                        "Location",
                        "Position",
                        "Tips",
                        "Anatomy",
                        "Dermatome",
                        "Indications",
                        "Extra Indications",
                        "Combinations",
                        "Attributes",
                        "Reinforcements",
                        "Primary Use",
                        "Notes"};

        return mColumnArray;
    }
    /**
     * Same as columnLabels except that the first label, Name, becomes Images.
     */
    public static String[] columnLabelsWithImages()
    {
        String []
        mColumnArray =
                {
                        "Images",
                        "Location",
                        "Position",
                        "Tips",
                        "Anatomy",
                        "Dermatome",
                        "Indications",
                        "Extra Indications",
                        "Combinations",
                        "Attributes",
                        "Reinforcements",
                        "Primary Use",
                        "Notes"};

        return mColumnArray;
    }
    /**
     * Twelve labels: columnLabels with Name removed, so index i here matches index i+1 there.
     */
    public static String[] columnLabelsWithoutName()
    {
        String []
        mColumnArray =
                {
                        "Location",
                        "Position",
                        "Tips",
                        "Anatomy",
                        "Dermatome",
                        "Indications",
                        "Extra Indications",
                        "Combinations",
                        "Attributes",
                        "Reinforcements",
                        "Primary Use",
                        "Notes"};

        return mColumnArray;
    }
    /**
     * Identity mapping from 0 to 12, one entry per column name.
     */
    public static int[] columnIndices()
    {
        int []
        mColumnArray =
                {
                        0,
                        1,
                        2,
                        3,
                        4,
                        5,
                        6,
                        7,
                        8,
                        9,
                        10,
                        11,
                        12};

        return mColumnArray;
    }
    /**
     * One false per column, 13 in all, returned as a fresh array for the caller to mark.
     */
    public static boolean[] unsetColumnFlags()
    {
        boolean []
        mColumnArray =
                {
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false};

        return mColumnArray;
    }
    //
    //  WA Select support
    //
    public static String countUnionQuery()
    {
        // UNION ALL keeps both rows even when the two counts are equal; plain UNION would merge
        // them into one row, and the caller would get a single count.
        String query = WristAnkleQueries.countMainQuery() +
                       " UNION ALL " +
                       WristAnkleQueries.countUserQuery() +
                       " WHERE userDB.waa._id>1000";    // Only count user records

        return query;
    }
    public static String countByIdQuery(int id)
    {
        // Locale.US keeps the %d digits ASCII whatever the device locale, so the SQL stays
        // parseable.
        String query = String.format(Locale.US, "SELECT count(_id) FROM userDB.waa WHERE _id=%d", id);

        return query;
    }
    public static String mainUnionUserQuery()
    {
        // Select from the main database first, then the user database
        // This query selects the _id and the zone columns
        String query = WristAnkleQueries.selectMainIdZoneQuery() +
                       " UNION " +
                       WristAnkleQueries.selectUserIdZoneQuery() +
                       " WHERE userDB.waa._id>1000" +
                       " ORDER BY 2 ";     // Sort the resultant merged tables on the second column, which is zone

        return query;
    }
    /**
     * Both clauses are pasted in as they are. selectMainIdZoneQuery ends without a space, so
     * clause1 must start with one, for example " WHERE zone LIKE 'A%'". Passing "" takes every row
     * from that side.
     */
    public static String unionQueryWithClauses(String clause1, String clause2)
    {
        // Select from the main database first, then the user database,
        // This query selects the _id and the zone columns

        String query = WristAnkleQueries.selectMainIdZoneQuery() +
                       clause1 +
                       " UNION " +
                       WristAnkleQueries.selectUserIdZoneQuery() +
                       clause2 +
                      "  ORDER BY 2";

        return query;
    }
	/**
	 * Emits a zone title row, an image row, and then a title row and a data row for each of the 12
	 * fields after the zone, all as table rows with no enclosing table element. String.format
	 * prints a null field as the text null.
	 */
	public static String buildRecordHtml(int rowId, SQLiteDatabase db, Activity activity)
	{
        String needle_image;

    	StringBuffer htmlString = new StringBuffer();

		// Must run before any row is built, because every %s below reads the static fields it
		// sets.
		WristAnkleQueries.loadCompleteRecord(rowId, db); // Get the found records
    	
    	htmlString.append(String.format("<tr><tr class=\"titleRow\"><td class=\"majorTitleCell\"><h3>%s</h3></td></tr></tr>", zoneName));

        Log.i("SBEL", String.format(Locale.getDefault(), "WristAnkle - %s", zoneName));

        // The literal src text is swapped for the base64 image by the replace at the end; when no
        // image is produced, the text stays as written.
        htmlString.append(String.format("<tr><td style=\"text-align: center;\"><img width=\"280\" alt=\"Image\" src='data:image/jpeg;charset=utf-8;base64,a1a2a3a4a' /></td></tr>"));

		htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Location"));
		htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", location));

		htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Position"));
		htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", position));

        htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Tips"));
        htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", tips));

        htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Anatomy"));
        htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", anatomy));

        htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Dermatome"));
        htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", dermatome));

        htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Indications"));
        htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", indications));

        htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Extra Indications"));
        htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", extraIndications));

        htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Combinations"));
        htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", combinations));

        htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Attributes"));
        htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", attributes));

        htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Reinforcements"));
        htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", reinforcements));

        htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Primary Use"));
        htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", primaryUse));

        htmlString.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Notes"));
        htmlString.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", notes));

        String newString = htmlString.toString();

        // replaceAll takes a regex, and \n in it matches a newline character, so multi-line values
        // show as separate lines. This runs before the image is inserted, so the base64 text is
        // never altered.
        newString = newString.replaceAll("\\n", "<br>");    // Convert all the New Lines to <br> which is Line Break
        // The buffer is refilled with the converted text so that the result still has its line
        // breaks when no image is added.
        htmlString.setLength(0);
        htmlString.append(newString);

        // The image is drawn only after the text is final; a null or empty result leaves the HTML
        // as it is.
        needle_image = renderNeedleImage(zoneName, activity);

        if (needle_image != null)
        {
            if (needle_image.length() > 0)
            {
                htmlString.setLength(0);

                // String.replace is literal, not a regex, so no character in the base64 text needs
                // escaping.
                htmlString.append(newString.replace("a1a2a3a4a", needle_image));
            }
        }

		return htmlString.toString();
	}
    /**
     * Looks up a bitmap resource named after the zone (for example, "Zone 3" becomes
     * "Zone_3_needle"), draws it through PointDraw, wraps PointDraw's buffer in a drawable, and
     * returns that bitmap base64-encoded.
     */
    public static String renderNeedleImage(String zoneName, Activity activity)
    {
        String b64 = null;

        try
        {
            String name = zoneName;
            // Only spaces are replaced; any other character in the zone name passes into the
            // resource name unchanged.
            name = name.replace(" ", "_");
            String resourceName = String.format(Locale.getDefault(), "%s_needle", name);

            Bitmap bitmap = AppUtils.loadBitmap(activity, resourceName, activity.getString(R.string.points_image_path_name));
            PointDraw dWrapper = new PointDraw(activity, bitmap, bitmap.getHeight(), bitmap.getWidth());
            // Each bitmap is recycled right after the next stage has been built from it, so only
            // the returned text outlives the call.
            AppUtils.recycleBitmap(bitmap);
            BitmapDrawable bd = AppUtils.createBitmapDrawable(activity.getResources(), dWrapper.getBuffer(), resourceName, MainFragment2.screenDensity2, activity.getWindow());
            AppUtils.recycleBitmap(dWrapper.getBuffer());
            b64 = AppUtils.encodeBitmapBase64(bd.getBitmap());
            AppUtils.recycleBitmap(bd.getBitmap());
        }
        catch (NullPointerException npe)
        {
            // Do nothing, just don't include a bitmap in the html for that zone
        }

        // Null when any step threw a NullPointerException, for example on a null zoneName or a
        // null bitmap; other exceptions propagate to the caller.
        return (b64);
    }
	/**
	 * Runs the main query and then the user query for the same id. A user row, when found,
	 * overwrites the main values. If neither schema has the id, the fields keep what the last call
	 * left. Column 0 is _id, so fields are read from indices 1 to 13.
	 */
	public static void loadCompleteRecord(int id, SQLiteDatabase db) 
    {
        SQLiteCursor cursor = null;
        String  sql;

        // The id is appended as decimal text after the prefix's trailing WHERE; for example, id 42
        // gives "... WHERE main.waa._id=42".
        sql = WristAnkleQueries.selectMainRecordQuery() +
              "main.waa._id=" + Integer.toString(id);

        if (AppUtils.debugLogging)
            Log.d("WA:loadCompleteRecord-S", sql);

		try 
        {
			cursor = (SQLiteCursor) db.rawQuery(sql, null);

            // The row count is used only for logging; whether a row exists is decided by
            // moveToFirst.
            int queryCount = cursor.getCount();

            if (AppUtils.debugLogging)
            {
                Log.d("WA:loadCompleteRecord-S", "query count = " + Integer.toString(queryCount));
                Log.d("WA:loadCompleteRecord-S", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }

			if (cursor.moveToFirst() == true) 
            {
                if (cursor.moveToFirst() == true)
                {
                    zoneName = cursor.getString(1);
                    location = cursor.getString(2);
                    position = cursor.getString(3);
                    tips = cursor.getString(4);
                    anatomy = cursor.getString(5);
                    dermatome = cursor.getString(6);
                    indications = cursor.getString(7);
                    extraIndications = cursor.getString(8);
                    combinations = cursor.getString(9);
                    attributes = cursor.getString(10);
                    reinforcements = cursor.getString(11);
                    primaryUse = cursor.getString(12);
                    notes = cursor.getString(13);
                }
            }
		}
        catch (SQLException se)
        {
			// An SQL error is logged, and the method still goes on to the user query.
			DatabaseHelper.logSqlException(se);
        }
        catch (NullPointerException npe)
        {
            // The SQL text is attached under a key before the exception is reported, so the report
            // shows which statement was running.
            Crashlytics.getInstance().core.setString("myVariable", sql);
            Crashlytics.getInstance().core.logException(npe);
        }
        finally
        {
            // Closed here because the same variable is reassigned for the user query below.
            if (cursor != null && !cursor.isClosed())
                cursor.close();

        }

        // Runs even when the main lookup failed or found nothing, which lets an id that exists
        // only in userDB load.
        sql = WristAnkleQueries.selectUserRecordQuery() +
              "userDB.waa._id=" + Integer.toString(id);

        if (AppUtils.debugLogging)
            Log.d("WA:loadCompleteRecord-U", sql);

        try
        {
            cursor = (SQLiteCursor) db.rawQuery(sql, null);

            int queyCount = cursor.getCount();

            if (AppUtils.debugLogging)
            {
                Log.d("WA:loadCompleteRecord-U", "query count = " + Integer.toString(queyCount));
                Log.d("WA:loadCompleteRecord-U", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }

            // Read after the main row so that user data wins for an id present in both schemas.
            if (cursor.moveToFirst() == true)
            {
                zoneName = cursor.getString(1);
                location = cursor.getString(2);
                position = cursor.getString(3);
                tips = cursor.getString(4);
                anatomy = cursor.getString(5);
                dermatome = cursor.getString(6);
                indications = cursor.getString(7);
                extraIndications = cursor.getString(8);
                combinations = cursor.getString(9);
                attributes = cursor.getString(10);
                reinforcements = cursor.getString(11);
                primaryUse = cursor.getString(12);
                notes = cursor.getString(13);
            }
        }
        catch (SQLException sqle)
        {
            DatabaseHelper.logSqlException(sqle);
        }
        catch (final NullPointerException npe)
        {
            Crashlytics.getInstance().core.setString("myVariable", sql);
            Crashlytics.getInstance().core.logException(npe);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
	}
    /**
     * Checks only the zone key. Every value must be a String or null, because the cast throws
     * ClassCastException otherwise. Returns "" when the zone passes or is absent, and otherwise
     * one fixed message that names the field Point.
     */
    public static String validateZone(ContentValues values)
    {
        boolean fail = false;
        String missingFields = "";
        Set<Map.Entry<String, Object>> s = values.valueSet();
        Iterator<Map.Entry<String, Object>> itr = s.iterator();

        while (itr.hasNext())
        {
            Map.Entry mapEntry = itr.next();
            String key = mapEntry.getKey().toString();
            String value = ((String) mapEntry.getValue());
            value = value == null ? "" : value;
            // Because the value is trimmed first, only an inner line break fails: "A\nB" is
            // rejected, while "A\n" trims to "A" and passes.
            value = value.trim();

            if (key.equalsIgnoreCase("zone"))
            {
                if (value.trim().length() == 0 || value.trim().contains("\n"))
                {
                    fail = true;
                    // The first failure ends the scan, since the message does not depend on
                    // anything else.
                    break;
                }
            }
        }

        if (fail)
        {
            missingFields = String.format(Locale.getDefault(), "The \"%s\" field has an incorrect format.",
                                                                        "Point");

        }

        return (missingFields);
    }
    /**
     * Returns the validateZone message unchanged if there is one. Otherwise it lists required
     * fields that are empty among the keys present; location and indications are waived when
     * overrideFilter is true. Keys absent from values are never reported.
     */
    public static String findMissingFields(boolean overrideFilter, ContentValues values)
    {
        String missingFields = validateZone(values);

        if (missingFields.length() > 0)
            return missingFields;

        Set<Map.Entry<String, Object>> s = values.valueSet();
        Iterator<Map.Entry<String, Object>> itr = s.iterator();

        Log.d("isRecordReady", "ContentValue Length :: " + values.size());

        // Names are added in valueSet iteration order, each quoted and followed by a space. For
        // example, an empty location and indications give: The following fields have not been
        // filled-in: "Location" "Indications" . (the two names may appear in either order).
        while (itr.hasNext())
        {
            Map.Entry mapEntry = itr.next();
            String key = mapEntry.getKey().toString();
            // A non-String value throws ClassCastException here, as in validateZone.
            String value = ((String) mapEntry.getValue());
            value = value == null ? "" : value;
            value = value.trim();

            if (key.equalsIgnoreCase("zone"))
            {
                if (value.trim().length() == 0)
                {
                    missingFields = String.format(Locale.getDefault(), "%s\"Point\" ",
                                                    missingFields);
                }
            }
            else if (key.equalsIgnoreCase("location"))
            {
                if (!overrideFilter && value.trim().length() == 0)
                {
                    missingFields = String.format(Locale.getDefault(), "%s\"Location\" ",
                                                    missingFields);
                }
            }
            else if (key.equalsIgnoreCase("indications"))
            {
                if (!overrideFilter && value.trim().length() == 0)
                {
                    missingFields = String.format(Locale.getDefault(), "%s\"Indications\" ",
                            missingFields);
                }
            }
            Log.d("isRecordReady", "Key:" + key + ", values:" + (value == null ? null : value.toString()));
        }
        if (missingFields.length() > 0)
        {
            missingFields = String.format(Locale.getDefault(), "The following fields have not been filled-in: %s.",
                    missingFields);
        }

        return (missingFields);
    }
    /**
     * Rewrites user alt_image paths that start with currentDirectoryName. That name is bound as a
     * LIKE prefix, so % or _ in it act as wildcards. String.replace changes every occurrence of
     * the old name in a path, not only the prefix. Returns true when no SQLException occurs,
     * including when no row matches.
     */
    public static boolean replaceAltImagePath(String currentDirectoryName, String destinationDirectoryName, SQLiteDatabase db)
    {
        boolean result = false;

        String sql = String.format(Locale.getDefault(), "SELECT _id, alt_image FROM %s WHERE alt_image LIKE ?",
                                       "userDB.waa");

        SQLiteCursor cursor = null;

        try
        {
            // A bound argument, with % appended so the match is by prefix.
            cursor = (SQLiteCursor) db.rawQuery(sql, new String[]{currentDirectoryName + "%"});
            if (cursor.moveToFirst() == true)
            {
                int result_id;
                String result_alt_image;
                String update_alt_image;

                do
                {
                    result_id = cursor.getInt(0);
                    result_alt_image = cursor.getString(1);
                    update_alt_image = result_alt_image.replace(currentDirectoryName, destinationDirectoryName);
                    sql = String.format(Locale.getDefault(), "UPDATE %s SET alt_image=? WHERE _id=?", "userDB.waa");
                    // Each matching row is updated by its _id with bound values, one statement per
                    // row, while the select cursor stays open.
                    db.execSQL(sql, new Object[]{update_alt_image, result_id});
                }
                while (cursor.moveToNext());
            }
            result = true;
        }
        catch (SQLException sqe)
        {
            DatabaseHelper.logSqlException(sqe);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return (result);
    }
    public static String deleteInvalidRecordQuery()
	{
        // Deletes only the user row whose _id is -1.
        return (String.format(Locale.getDefault(), "DELETE FROM userDB.waa WHERE _id = -1"));
	}   
    public static String deleteDuplicatesQuery()
    {
        // For each _id, keeps only the row with the highest rowid, which is the last one inserted;
        // for example, _id 5 at rowids 3 and 7 keeps rowid 7.
        return "DELETE FROM t_waa WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_waa GROUP by _id)";
    }
    public static String clearTempQuery()
    {
        // Empties t_waa without dropping it, so the table must already exist.
        return "DELETE FROM t_waa";
    }
    //
	//	WA queries
    //
    public static String selectMainRecordQuery()
    {
        // This column order fixes the cursor indices that loadCompleteRecord reads: 0 is _id, 1 is
        // zone, and so on through 13, notes. The text ends in WHERE so the caller appends a
        // condition.
        String query = "SELECT main.waa._id, main.waa.zone, main.waa.location, " +
                       "main.waa.position, main.waa.tips, main.waa.anatomy, " +
                       "main.waa.dermatome, main.waa.indications, main.waa.extra_indications, " +
                       "main.waa.combinations, main.waa.attributes, main.waa.reinforcements, " +
                       "main.waa.primary_use, main.waa.notes " +
                       "FROM main.waa WHERE ";

        return query;
    }
    public static String selectMainZoneQuery()
    {
        // A template for String.format, with the numeric id at %d.
        return "SELECT zone FROM main.waa WHERE _id=%d";
    }
	public static String selectUserIdByZoneQuery()
    {
        // The caller binds the name in place of the quoted %s. It is matched with LIKE, so % and _
        // in it act as wildcards.
        return "SELECT _id FROM userDB.waa WHERE zone LIKE '%s'";
    }
    public static String selectMainIdZoneQuery()
    {
        // No trailing space, unlike the user prefix, so anything appended must start with one.
        String query = "SELECT main.waa._id, main.waa.zone FROM main.waa";

        return query;
    }
    public static String selectUserIdZoneQuery()
    {
        String query = "SELECT userDB.waa._id, userDB.waa.zone " +
                              "FROM userDB.waa ";

        return query;
    }
    public static String selectMainIdZoneFormat()
    {
        // %s takes one extra column expression after _id and zone, giving three columns.
        String query = "SELECT main.waa._id, main.waa.zone, %s FROM main.waa ";

        return query;
    }
    public static String selectUserIdZoneFormat()
    {
        String query = "SELECT userDB.waa._id, userDB.waa.zone, %s FROM userDB.waa ";

        return query;
    }
    public static String countMainQuery()
    {
        // The trailing space lets a WHERE clause be appended directly.
        String query = "SELECT COUNT(main.waa._id) FROM main.waa ";

        return query;
    }
    public static String countUserQuery()
    {
        String query = "SELECT COUNT(userDB.waa._id) FROM userDB.waa ";

        return query;
    }
	public static String countUserRecordsQuery()
    {
        // Same text as countUserQuery.
        return "SELECT COUNT(userDB.waa._id) FROM userDB.waa ";
    }
    public static String selectUserRecordQuery()
    {
        // Same column order as selectMainRecordQuery, so loadCompleteRecord reads both cursors
        // with the same indices.
        String query = "SELECT userDB.waa._id, userDB.waa.zone, " +
                              "userDB.waa.location, userDB.waa.position, " +
                              "userDB.waa.tips, userDB.waa.anatomy, " +
                              "userDB.waa.dermatome, userDB.waa.indications, " +
                              "userDB.waa.extra_indications, userDB.waa.combinations, " +
                              "userDB.waa.attributes, userDB.waa.reinforcements, " +
                              "userDB.waa.primary_use, userDB.waa.notes " +
                       "FROM userDB.waa WHERE ";

        return query;
    }
    //
    //  Names the e-mail export, the favorites and the detail screen use for the builders above
    //
    public static String createTempTableSql()
    {
        // Returns the clear statement, so t_waa must already exist. The usual order is this, then
        // insertTempTableSql, then finishTempTableSql.
        return clearTempQuery();
    }
    public static String insertTempTableSql(String select)
    {
        // The select passed in decides whether xyz is filled, as in insertQuery.
        return insertQuery(select);
    }
    public static String selectSql()
    {
        // Both schemas sorted by zone, with user rows limited to _id above 1000.
        return mainUnionUserQuery();
    }
    public static String finishTempTableSql()
    {
        // Run after the inserts so that each _id keeps only its last inserted row.
        return deleteDuplicatesQuery();
    }
    public static String htmlForId(int rowId, SQLiteDatabase db, Activity activity)
    {
        // Renders the row through the shared static fields, so it also replaces whatever the last
        // load left.
        return buildRecordHtml(rowId, db, activity);
    }
    public static String validateRecord(boolean overrideFilter, ContentValues values)
    {
        // Returns "" when the values pass, otherwise a message for display.
        return findMissingFields(overrideFilter, values);
    }
    /**
     * Prefix for DatabaseHelper.existsById, which appends the WHERE.
     */
    public static String selectUserIdQuery()
    {
        // countUserQuery ends with a space so the caller's WHERE can follow directly; the query
        // returns a count, not an _id column.
        return countUserQuery();
    }
}
