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
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.TextHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The PulseDiag domain. Builds the queries for the 'pulsediag' table (Pulse
 * Diagnosis) on both the bundled main DB ('main.pulsediag') and the user DB
 * ('userDB.pulsediag'), and loads, displays and validates its records.
 *
 * <p>Main-DB queries join 'pulsediag' with 'tonemarks' to carry the pd tone
 * columns (main.tonemarks.pdtonemarks / pdscc / pdtcc).
 */
public class PulseDiagRepository {

    /** Content URI for the pulsediag table. */
    public static final Uri PULSEDIAG_URI = Uri.parse(
            "content://org.drasalin.tcmaid.providers.pulsediag/pulsediag");

    /** Content URI for the pulsediag temp table. */
    public static final Uri T_PULSEDIAG_URI = Uri.parse(
            "content://org.drasalin.tcmaid.providers.pulsediag/t_pulsediag");

    // Fields of the record last loaded by loadCompleteRecord()
    private static String currentName = "";
    /**
     * All record fields are static and shared. Each loadCompleteRecord call overwrites the
     * previous record's values, so read them before loading another id.
     */
    private static String alternateNames = "";
    private static String category = "";
    private static String description = "";
    private static String sensation = "";
    private static String indications = "";

    // Li Shi Zhen Pulse Image columns
    private static String leftCun = "";
    private static String leftGuan = "";
    private static String leftChi = "";
    private static String rightCun = "";
    private static String rightGuan = "";
    private static String rightChi = "";
    private static String bilateralCun = "";
    private static String bilateralGuan = "";
    private static String bilateralChi = "";

    // Pulse Combinations & Notes
    private static String combinations = "";
    private static String notes = "";

    // Individual entry image (alt_image of the user record) and its type
    private static String imageName = "";
    /**
     * MIME subtype used in the detail page's data URI.
     */
    private static String imageType = "";

    // ================================================================
    // Query Builders
    // ================================================================

    /** Builds the INSERT query string for the t_pulsediag temp table. */
    public static String buildInsertQuery(final String insidePdFields) {
        // The xyz column is added to the column list only when the values text mentions the
        // markers checked here. The column list and the values must have the same count.
        if (insidePdFields.contains("mXyz") || insidePdFields.contains("uXyz)")) {
            return "INSERT INTO t_pulsediag (_id, name, pinyin, category, tm, scc, tcc, xyz) " + insidePdFields;
        }
        return "INSERT INTO t_pulsediag (_id, name, pinyin, category, tm, scc, tcc) " + insidePdFields;
    }

    /** Builds the SELECT query for a single pulsediag column (main DB). */
    public static String buildMainColumnQuery(final String what) {
        // what is inserted as raw SQL. The remaining %d takes the record id.
        return "SELECT " + what + " FROM pulsediag WHERE _id=%d";
    }

    /** Builds the SELECT query for a single pulsediag column (user DB). */
    public static String buildUserColumnQuery(final String what) {
        return "SELECT " + what + " FROM userDB.pulsediag WHERE _id=%d";
    }

    /** Builds the UNION ID search query for both main and user pulsediag. */
    public static String buildMainUserSearchQuery(final String kind) {
        // Both %s receive the same value. UNION merges the matching _id values from both databases
        // into one distinct list.
        return "SELECT _id FROM main.pulsediag WHERE "
                + kind + " LIKE '%s' UNION SELECT _id FROM userDB.pulsediag WHERE "
                + kind + " LIKE '%s'";
    }

    /** Builds the ID search query for the user pulsediag. */
    public static String buildUserSearchQuery(final String kind) {
        return "SELECT _id FROM userDB.pulsediag WHERE " + kind + " LIKE '%s'";
    }

    /** Builds the join query for the pulsediag/tonemarks tables (main DB). */
    public static String buildMainJoinQuery(final String kind) {
        return "SELECT _id, "
                + kind + ", category FROM main.pulsediag, main.tonemarks ";
    }

    /** Builds the join query for the pulsediag (user DB). */
    public static String buildUserJoinQuery(final String kind) {
        return "SELECT _id, "
                + kind + ", category FROM userDB.pulsediag ";
    }

    /** Returns the main-DB qualified column projection for a pulsediag query. */
    public static String[] getMainQualifiedColumns() {
        // Position 1 joins pinyin and the three tone columns with spaces. It is the only position
        // with a true flag in getColumnFlags, and both arrays hold 20 entries.
        return new String[] {
                "main.pulsediag.name",
                "main.pulsediag.pinyin||' '||main.tonemarks.pdtonemarks||' '||main.tonemarks.pdscc||' '||main.tonemarks.pdtcc||' '",
                "main.pulsediag.alternate_names",
                "main.pulsediag.category",
                "main.pulsediag.description",
                "main.pulsediag.sensation",
                "main.pulsediag.indications",
                "main.pulsediag.left_cun",
                "main.pulsediag.left_guan",
                "main.pulsediag.left_chi",
                "main.pulsediag.right_cun",
                "main.pulsediag.right_guan",
                "main.pulsediag.right_chi",
                "main.pulsediag.bilateral_cun",
                "main.pulsediag.bilateral_guan",
                "main.pulsediag.bilateral_chi",
                "main.pulsediag.combinations",
                "main.pulsediag.notes",
                "main.tonemarks.pdscc",
                "main.tonemarks.pdtcc"
        };
    }

    /** Returns the user-DB qualified column projection for a pulsediag query. */
    public static String[] getUserQualifiedColumns() {
        return new String[] {
                "userDB.pulsediag.name",
                "userDB.pulsediag.pinyin||' '||"
                + "COALESCE(NULLIF(main.tonemarks.pdtonemarks@@@'')@@@'')||' '||"
                + "COALESCE(NULLIF(main.tonemarks.pdscc@@@'')@@@'')||' '||"
                + "COALESCE(NULLIF(main.tonemarks.pdtcc@@@'')@@@'')||' '",
                "userDB.pulsediag.alternate_names",
                "userDB.pulsediag.category",
                "userDB.pulsediag.description",
                "userDB.pulsediag.sensation",
                "userDB.pulsediag.indications",
                "userDB.pulsediag.left_cun",
                "userDB.pulsediag.left_guan",
                "userDB.pulsediag.left_chi",
                "userDB.pulsediag.right_cun",
                "userDB.pulsediag.right_guan",
                "userDB.pulsediag.right_chi",
                "userDB.pulsediag.bilateral_cun",
                "userDB.pulsediag.bilateral_guan",
                "userDB.pulsediag.bilateral_chi",
                "userDB.pulsediag.combinations",
                "userDB.pulsediag.notes"
        };
    }

    /** Returns column header labels for pulsediag search results list. */
    public static String[] getColumnLabels() {
        return new String[] {
                "Name", "Pinyin", "Alternate Names", "Category", "Description",
                "Sensation", "Indications", "Left_Cun", "Left_Guan", "Left_Chi",
                "Right_Cun", "Right_Guan", "Right_Chi", "Bilateral_Cun",
                "Bilateral_Guan", "Bilateral_Chi", "Combinations", "Notes"
        };
    }

    /** Returns column header labels for pulsediag with image column support. */
    public static String[] getColumnLabelsWithImage() {
        return new String[] {
                "Image", "Name", "Alternate Names", "Category", "Description",
                "Sensation", "Indications",
                "Left_Cun (Li Shi Zhen)", "Left_Guan (Li Shi Zhen)", "Left_Chi (Li Shi Zhen)",
                "Right_Cun (Li Shi Zhen)", "Right_Guan (Li Shi Zhen)", "Right_Chi (Li Shi Zhen)",
                "Bilateral_Cun (Li Shi Zhen)", "Bilateral_Guan (Li Shi Zhen)", "Bilateral_Chi (Li Shi Zhen)",
                "Combinations", "Notes"
        };
    }

    /** Returns column labels for pulsediag without the image column. */
    public static String[] getColumnLabelsNoAltImage() {
        return new String[] {
                "Name", "Alternate Names", "Category", "Description",
                "Sensation", "Indications",
                "Left_Cun (Li Shi Zhen)", "Left_Guan (Li Shi Zhen)", "Left_Chi (Li Shi Zhen)",
                "Right_Cun (Li Shi Zhen)", "Right_Guan (Li Shi Zhen)", "Right_Chi (Li Shi Zhen)",
                "Bilateral_Cun (Li Shi Zhen)", "Bilateral_Guan (Li Shi Zhen)", "Bilateral_Chi (Li Shi Zhen)",
                "Combinations", "Notes"
        };
    }

    /** Returns cursor column indices for pulsediag result mapping. */
    public static int[] getColumnIndices() {
        // Position i maps to cursor column i for the 18 labels in getColumnLabels.
        return new int[] {
                0, 1, 2, 3, 4,
                5, 6, 7, 8, 9,
                10, 11, 12, 13,
                14, 15, 16, 17
        };
    }

    /** Returns per-column boolean flags for pulsediag result mapping. */
    public static boolean[] getColumnFlags() {
        return new boolean[] {
                false, true, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false,
                false, false
        };
    }

    // ================================================================
    // State Board Query Builders
    // ================================================================

    public static String buildBoardUnionQuery(final String vR, final String mIds, final String uIds, final String qSelect) {
        // vR, mIds and uIds are inserted as raw SQL. mIds and uIds must each be a complete boolean
        // expression, since they are wrapped in parentheses. UNION drops duplicate rows, and ORDER
        // BY 2 sorts on the name column.
        return buildMainLeftJoinQuery(qSelect)+" WHERE main.pulsediag.req_state_board="+
                vR+" AND ("+mIds+") "+" UNION "+
                buildUserLeftJoinQuery(qSelect)+" WHERE userDB.pulsediag.req_state_board="+
                vR+" AND ("+uIds+")  ORDER BY 2";
    }

    public static String buildFormattedBoardUnionQuery(final String vR, final String mId, final String mIds, final String uId, final String uIds, final String qSelect) {
        // mId and uId fill the extra %s column of each half, so both halves keep the same column
        // count for the UNION.
        return String.format(Locale.getDefault(), buildMainLeftJoinFormatQuery(qSelect), mId)
                +" WHERE main.pulsediag.req_state_board="+
                vR+" AND ("+mIds+") "+" UNION "+
                String.format(Locale.getDefault(), buildUserLeftJoinFormatQuery(qSelect), uId)+" WHERE userDB.pulsediag.req_state_board="+
                vR+" AND ("+uIds+")  ORDER BY 2";
    }

    /**
     * Counts 0 or 1 rows for an _id present in the user table.
     */
    public static String buildCountByIdQuery(final int id) {
        return String.format(Locale.US, "SELECT count(_id) FROM userDB.pulsediag WHERE _id=%d", id);
    }

    /** Query: no board filter */
    public static String buildAllRecordsUnionQuery(final String mIds) {
        // The main half is unfiltered; the user half is limited to ids above 1000.
        return buildMainLeftJoinQuery(mIds)+" UNION "+
                buildUserLeftJoinQuery(mIds)+
                " WHERE userDB.pulsediag._id>1000 ORDER BY 2 ";
    }

    /** Query: single-board filter, user records with _id > 1000 */
    public static String buildBoardQuery(final int board, final String qSelect) {
        return buildMainLeftJoinQuery(qSelect)+" WHERE main.pulsediag.req_state_board="+
                Integer.toString(board)+" UNION "+
                buildUserLeftJoinQuery(qSelect)+" WHERE userDB.pulsediag.req_state_board="+
                Integer.toString(board)+" AND userDB.pulsediag._id>1000 ORDER BY 2 ";
    }

    /** Query: pre-built WHERE clause with optional IN clause */
    public static String buildFilteredUnionQuery(final String where, final String inClause, final String qSelect) {
        // where applies only to the main half. inClause is appended after "_id>1000", so it must
        // be empty or start with AND/OR.
        return buildMainLeftJoinQuery(qSelect)+" WHERE "+where
                +" UNION "+buildUserLeftJoinQuery(qSelect)
                +" WHERE userDB.pulsediag._id>1000 "+inClause+" ORDER BY 2 ";
    }

    public static String buildParenFilterUnionQuery(final String filter, final String qSelect) {
        // filter is prefixed with "main" and "userDB", so it must begin with the rest of a
        // qualified column. For example, ".pulsediag.category='X'" gives
        // "(main.pulsediag.category='X')".
        return buildMainLeftJoinQuery(qSelect)+" WHERE (main"+filter+")"+
                " UNION "+buildUserLeftJoinQuery(qSelect)+" WHERE (userDB"+
                filter+") "+" AND userDB.pulsediag._id>1000 ORDER BY 2";
    }

    public static String buildBoardSortQuery(final int state_board, final int sort) {
        String cSortBy = "";
        // sort 2 selects by name; any other value selects by pinyin. That column is column 2 of
        // each half, so ORDER BY 2 sorts on it.
        if (sort == 2) {
            cSortBy += "name";
        } else {
            cSortBy += "pinyin";
        }
        return buildMainJoinQuery(cSortBy)+" WHERE main.pulsediag.req_state_board="+
                Integer.toString(state_board)+" UNION "+
                buildUserJoinQuery(cSortBy)+" WHERE userDB.pulsediag.req_state_board="+
                Integer.toString(state_board)+" AND userDB.pulsediag._id>1000 ORDER BY 2";
    }

    /** Runs a single-column PulseDiag lookup and returns the value. */
    public static String queryStringField(final SQLiteDatabase database, final int id, final String queryFormat) {
        String pathologyField = "";
        SQLiteCursor cursor = null;
        // queryFormat must hold exactly one %d for the id.
        String query = String.format(Locale.US, queryFormat, id);
        try {
            cursor = (SQLiteCursor) database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                // Stays "" when no row matches or on an SQL error. A NULL column returns null.
                pathologyField = cursor.getString(0);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pathologyField;
    }

    /** Returns the record title: the name, followed by " - " and the pinyin for main-DB records. */
    public static String getRecordTitle(final SQLiteDatabase database, final int id) {
        String primaryName = "";
        String secondaryName = "";
        String primaryAlternateColumn;
        String primaryQuery;
        int secondaryPosition;
        // Ids above 1000 belong to user records in userDB; 1000 and below are main-DB records. The
        // same split appears as "_id>1000" in the union queries.
        if (id > 1000) {
            primaryAlternateColumn = "_id, name";
            primaryQuery = buildUserColumnQuery(primaryAlternateColumn);
            secondaryPosition = 1;
        } else {
            primaryAlternateColumn = "name";
            // For main records the left join supplies name at column 1 and pinyin at column 2. The
            // title is "name - pinyin" before capitalizeWords.
            primaryQuery = buildMainLeftJoinQuery(primaryAlternateColumn)
                    + " WHERE main.pulsediag._id=" + "%d";
            secondaryPosition = 2;
        }
        String queryAndId = String.format(Locale.US, primaryQuery, id);
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) database.rawQuery(queryAndId, null);
            if (cursor.moveToFirst()) {
                primaryName = cursor.getString(1);
                secondaryName = cursor.getString(secondaryPosition);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        String recordTitle = primaryName;
        if (id > 1000) {
            return TextHelper.capitalizeWords(recordTitle);
        }
        recordTitle += " - " + secondaryName;
        return TextHelper.capitalizeWords(recordTitle);
    }

    /** Formats a comma-separated list of record IDs into a SQL IN clause. */
    public static String formatIdList(final String id_list) {
        StringBuffer formattedIdList = new StringBuffer();

        formattedIdList.append("(");
        // Example: "3,12,7" becomes "(3,12,7)". Each element goes through Integer.parseInt, so
        // only integer text reaches the IN clause. Surrounding spaces, an empty list or a
        // non-number throws NumberFormatException.
        String t2[] = id_list.split(",");

        boolean b_skip_comma = true;

        for (int i = 0; i < t2.length; i++) {
            if (b_skip_comma) {
                formattedIdList.append(String.format(Locale.US, "%d", Integer.parseInt(t2[i])));
                b_skip_comma = false;
            } else {
                formattedIdList.append(String.format(Locale.US, ",%d", Integer.parseInt(t2[i])));
            }
        }
        formattedIdList.append(')');

        return formattedIdList.toString();
    }

    // ================================================================
    // Display helpers
    // ================================================================

    /**
     * Build the HTML detail view for a single pulsediag record by ID.
     *
     * @param id the pulsediag record ID (global _id)
     * @param database a readable SQLiteDatabase with userDB attached
     * @param activity the activity context (needed for image loading)
     * @return HTML string for WebView display
     */
    public static String buildDetailHtml(final int id, final SQLiteDatabase database,
                                         final Activity activity) {
        StringBuffer htmlDoc = new StringBuffer();

        // loadCompleteRecord has to run before getRecordTitle and buildImageBase64 below. It fills
        // the static fields used by every data row here, and it sets imageName and imageType,
        // which the image step reads. If the order were swapped, the page would show the record
        // loaded before this one.
        loadCompleteRecord(id, database);

        // Title
        String rTitle = getRecordTitle(database, id);
        htmlDoc.append(String.format(
                "<tr><tr class=\"titleRow\"><td class=\"majorTitleCell\"><h3>%s</h3></td></tr></tr>", rTitle));
        Log.i("SBEL", String.format(Locale.getDefault(),
                "PulseDiag - %s", getRecordTitle(database, id)));

        // Image placeholder - replaced by the base64 image below
        String imgStub = "<tr><td style=\"text-align: center;\">" +
                "<img width=\"280\" alt=\"Image\" src='data:image/jpeg;charset=utf-8;base64,a1a2a3a4a' /></td></tr>";
        htmlDoc.append(String.format("%s", imgStub));

        // Alternate Names
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Alternate Names"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", alternateNames));

        // Category
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Category"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", category));

        // Description
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Description"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", description));

        // Sensation
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Sensation"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", sensation));

        // Indications
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Indications"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", indications));

        // Left Cun
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Left Cun"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", leftCun));

        // Left Guan
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Left Guan"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", leftGuan));

        // Left Chi
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Left Chi"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", leftChi));

        // Right Cun
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Right Cun"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", rightCun));

        // Right Guan
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Right Guan"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", rightGuan));

        // Right Chi
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Right Chi"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", rightChi));

        // Bilateral Cun
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Bilateral Cun"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", bilateralCun));

        // Bilateral Guan
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Bilateral Guan"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", bilateralGuan));

        // Bilateral Chi
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Bilateral Chi"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", bilateralChi));

        // Combinations
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Combinations"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", combinations));

        // Notes
        htmlDoc.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Notes"));
        htmlDoc.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", notes));

        String mormyDoc = htmlDoc.toString();
        // Newlines become <br> here, before the base64 text is spliced in, so any line breaks
        // inside the encoded image are left as they are.
        mormyDoc = mormyDoc.replaceAll("\\n", "<br>");

        // Embed the record image, if there is one
        String image_B64 = buildImageBase64(id, database, activity);
        // A null or empty result leaves the document as first built.
        if (null != image_B64 && image_B64.length() > 0) {
            if (null != imageType && imageType.length() > 0) {
                // Sets the data URI's MIME subtype to the stored file's type, e.g. image/png for a
                // user image whose name contains "png".
                mormyDoc = mormyDoc.replace("jpeg", imageType);
            }
            htmlDoc.setLength(0);
            // The marker "a1a2a3a4a" must match the src placeholder in imgStub exactly, or the
            // image is never embedded.
            htmlDoc = htmlDoc.append(mormyDoc.replace("a1a2a3a4a", image_B64));
        }

        return htmlDoc.toString();
    }

    /**
     * Build the base64 image string for embedding in HTML.
     *
     * @param id the record ID
     * @param database SQLiteDatabase to query
     * @param activity the activity context (for Bitmap/drawable access)
     * @return base64-encoded image string or null
     */
    public static String buildImageBase64(final int id, final SQLiteDatabase database,
                                          final Activity activity) {
        String image_PNG_B64 = null;
        // Formats to the full join followed by "main.pulsediag._id=<id>", completing the join's
        // trailing "AND ".
        String queryAndId = String.format(Locale.getDefault(), "%s %s%s=%s",
                buildFullJoinQuery(), "main.pulsediag.", "_id", id);

        SQLiteCursor cursor = null;
        try {
            Bitmap bm;
            BitmapDrawable cImage = null;

            // imageName is the alt_image column of the user record
            if (null != imageName && imageName.length() > 0) {
                // A user alt_image path takes precedence over the image named after the main-DB
                // record. It is read from the static imageName, so the image shown belongs to
                // whichever record loadCompleteRecord loaded last, not necessarily this id.
                bm = AppUtils.bitmapFromPath(imageName);
                cImage = AppUtils.scaledDrawable(
                        activity.getResources(), bm, imageName,
                        MainFragment2.screenDensity2, activity.getWindow());
            } else {
                // Otherwise load the image named after the main-DB record
                cursor = (SQLiteCursor) database.rawQuery(queryAndId, null);
                int count = cursor.getCount();
                // An image is loaded only when the join returns exactly one row. Column 1 is the
                // record name, which doubles as the image resource name.
                if (cursor.moveToFirst() && 1 == count) {
                    bm = AppUtils.bitmapFromName(activity
                            .getApplicationContext(), cursor.getString(1));
                    cImage = AppUtils.scaledDrawable(activity
                            .getResources(), bm, cursor.getString(1),
                            MainFragment2.screenDensity2, activity.getWindow());
                    // The unscaled source bitmap is recycled once the scaled drawable exists.
                    AppUtils.recycleBitmap(bm);
                }
            }

            if (null != cImage) {
                image_PNG_B64 = AppUtils.encodeBase64(cImage.getBitmap());
                // The scaled bitmap is recycled only after its base64 text has been taken.
                AppUtils.recycleBitmap(cImage.getBitmap());
            }

        } catch (SQLException sqe) {
            DatabaseHelper.logSqlException(sqe);
        } catch (NullPointerException npe) {
            // no image available
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Returns null when there is no image or on an SQL or IO error. It also returns null on a
        // NullPointerException, which is treated as "no image available".
        return image_PNG_B64;
    }

    // ================================================================
    // Record Display Helpers
    // ================================================================

    /**
     * Load all fields of a pulsediag record by ID into the static fields,
     * first from the main DB, then from the user DB.
     * @param id the pulsediag record ID
     * @param database SQLiteDatabase to query (must have userDB attached)
     */
    public static void loadCompleteRecord(final int id, final SQLiteDatabase database) {

        //   main DB cursor
        //
        imageName = null;

        // buildFullJoinQuery ends in "AND ", so appending the id completes its WHERE clause, e.g.
        // "... AND main.pulsediag._id=7". The join is an inner join written in the WHERE clause,
        // so a main record with no tonemarks row returns no row. imageName was cleared above so a
        // previous record's user image cannot carry over. All other fields are overwritten only
        // when a row is found; otherwise they keep the values of the record loaded before.
        String cursorQuery = buildFullJoinQuery() + "main.pulsediag._id=";
        String queryAndId = cursorQuery;
        queryAndId += Integer.toString(id);
        if(AppUtils.debugLogging) Log.d("PD:loadCompleteRecord-S", queryAndId);
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) database.rawQuery(queryAndId, null);
            int count = cursor.getCount();
            if(AppUtils.debugLogging) Log.d("PD:loadCompleteRecord-S", "query count = " + Integer.toString(count));
            if(AppUtils.debugLogging) Log.d("PD:loadCompleteRecord-S", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            if (cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {
                    currentName = cursor.getString(1);
                    // Replace the ____ placeholder with the record name
                    String cProstration = String.format(Locale.getDefault(), "%s", TextHelper.capitalizeWords(currentName));

                    category = cursor.getString(3);
                    // "____" in the text is replaced with the lower-cased name. For example, with
                    // the name "Floating", "A ____ pulse" becomes "A floating pulse". A NULL
                    // description or sensation throws NullPointerException at this point. Fields
                    // assigned before that get the new values and later ones keep the old.
                    description = cursor.getString(4).replace("____", currentName.toLowerCase(Locale.getDefault()));
                    sensation = cursor.getString(5).replace("____", currentName.toLowerCase(Locale.getDefault()));
                    indications = cursor.getString(6);
                    // Only a "(____" found after the first character triggers the capitalised-name
                    // substitution. A match at index 0 is left untouched.
                    if (indications.indexOf("(" + "____") > 0) {
                        indications = indications.replace("____", cProstration);
                    }
                    leftCun = cursor.getString(7);
                    leftGuan = cursor.getString(8);
                    leftChi = cursor.getString(9);
                    rightCun = cursor.getString(10);
                    rightGuan = cursor.getString(11);
                    rightChi = cursor.getString(12);
                    bilateralCun = cursor.getString(13);
                    bilateralGuan = cursor.getString(14);
                    bilateralChi = cursor.getString(15);
                    combinations = cursor.getString(16);
                    alternateNames = cursor.getString(17);
                    notes = cursor.getString(18);
                }
            }
        } catch (SQLException sqe) {
            DatabaseHelper.logSqlException(sqe);
        } catch (NullPointerException npe) {
            // The failing query text is attached to the crash report, so the record that had a
            // NULL column can be identified.
            Crashlytics.getInstance().core.setString("myVariable", queryAndId);
            Crashlytics.getInstance().core.logException(npe);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        cursor = null;

        //   user DB cursor
        //
        cursorQuery = buildUserFullSelect() + "userDB.pulsediag._id=";
        queryAndId = cursorQuery;
        queryAndId += Integer.toString(id);
        if(AppUtils.debugLogging) Log.d("PD:loadCompleteRecord-U", queryAndId);
        try {
            cursor = (SQLiteCursor) database.rawQuery(queryAndId, null);
            int count = cursor.getCount();
            if(AppUtils.debugLogging) Log.d("PD:loadCompleteRecord-U", "query count = " + Integer.toString(count));
            if(AppUtils.debugLogging) Log.d("PD:loadCompleteRecord-U", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            // A user row with the same _id overrides every field the main pass set, except
            // currentName. The "____" substitution still uses currentName from the main pass or,
            // if that found no row, from the earlier load.
            if (cursor.moveToFirst()) {
                // Replace the ____ placeholder with the record name
                String cProstrationRepository = String.format(Locale.getDefault(), "%s", TextHelper.capitalizeWords(currentName));

                // from userDB.pulsediag table
                category = cursor.getString(3);
                description = cursor.getString(4).replaceAll("____", currentName.toLowerCase(Locale.getDefault()));
                sensation = cursor.getString(5).replaceAll("____", currentName.toLowerCase(Locale.getDefault()));
                indications = cursor.getString(6);
                if (indications.indexOf("(" + "____") > 0) {
                    indications = indications.replaceAll("____", cProstrationRepository);
                }
                leftCun = cursor.getString(7);
                leftGuan = cursor.getString(8);
                leftChi = cursor.getString(9);
                rightCun = cursor.getString(10);
                rightGuan = cursor.getString(11);
                rightChi = cursor.getString(12);
                bilateralCun = cursor.getString(13);
                bilateralGuan = cursor.getString(14);
                bilateralChi = cursor.getString(15);
                combinations = cursor.getString(16);
                alternateNames = cursor.getString(17);
                notes = cursor.getString(18);

                // individual entry image (column 19 = alt_image from userDB.pulsediag)
                imageName = cursor.getString(19);
                // imageType is "png" when the stored name contains "png" anywhere, otherwise
                // "jpeg". It is set only when alt_image is non-empty, so the last value otherwise
                // stays in place.
                if (null != imageName && imageName.length() > 0) {
                    if (imageName.contains("png")) {
                        imageType = "png";
                    } else {
                        imageType = "jpeg";
                    }
                }
            }
        } catch (SQLException sqe) {
            DatabaseHelper.logSqlException(sqe);
        } catch (NullPointerException npe) {
            Crashlytics.getInstance().core.setString("myVariable", queryAndId);
            Crashlytics.getInstance().core.logException(npe);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Validate the name of a PulseDiag record: it must have content and no newlines.
     * @return an error message, or an empty string if the name is valid
     */
    public static String validateName(final ContentValues contentValues) {
        boolean isReady = true;
        String returnValue = "";
        // Only keys present in the ContentValues are checked. A ContentValues without a "name" key
        // passes.
        Iterator<Map.Entry<String, Object>> cvIterator = contentValues.valueSet().iterator();
        String pathologyField;
        while (cvIterator.hasNext()) {
            Map.Entry<String, Object> me = cvIterator.next();
            String key = me.getKey().toString();
            // Values are cast to String, so a non-String value throws ClassCastException. A null
            // value is treated as empty.
            String values = (String) me.getValue();
            if (null == values) values = "";
            pathologyField = values.trim();
            // The value is trimmed first, so only an interior newline fails. "Name\n" passes and
            // "Na\nme" does not.
            if (key.equalsIgnoreCase("name") && (pathologyField.trim().length() == 0 || pathologyField.trim().contains("\n"))) {
                isReady = false;
                break;
            }
        }

        if (! isReady) {
            returnValue = String.format(Locale.getDefault(),
                    "The \"%s\" field has an incorrect format.",
                    "Name");
        }
        return returnValue;
    }

    /**
     * Validate a PulseDiag record.
     * @param isPartial true to allow empty Description, Sensation & Indications,
     *                  false to require all fields
     * @return an error message, or an empty string if the record is ready
     */
    public static String validateRecord(final boolean isPartial, final ContentValues contentValues) {
        String returnValue = "";

        // Check name field format first (must have content + no newlines)
        returnValue = validateName(contentValues);
        // A name-format error is returned alone; the missing-field list is only built when the
        // name is acceptable.
        if (returnValue.length() > 0) return returnValue;

        boolean requiredName = false;
        String unmetRequirementsString = "";
        // Name and category are always required. Description, sensation and indications are
        // required only when isPartial is false. Empty means empty after trimming.
        Iterator<Map.Entry<String, Object>> cvIterator = contentValues.valueSet().iterator();
        String pathologyField;
        Log.d("isRecordReady", "ContentValue Length :: " + contentValues.size());
        while (cvIterator.hasNext()) {
            Map.Entry<String, Object> me = cvIterator.next();
            String key = me.getKey().toString();
            String values = (String) me.getValue();
            if (null == values) values = "";
            pathologyField = values.trim();
            if (key.equalsIgnoreCase("name")) {
                if (pathologyField.length() == 0) {
                    requiredName = true;
                    unmetRequirementsString += String.format(Locale.getDefault(), "%s", "\"Name\" ");
                }
            } else if (key.equalsIgnoreCase("category")) {
                if (pathologyField.length() == 0) {
                    requiredName = true;
                    unmetRequirementsString += String.format(Locale.getDefault(), "%s", "\"Category\" ");
                }
            } else if (key.equalsIgnoreCase("description")) {
                if (! isPartial && pathologyField.length() == 0) {
                    requiredName = true;
                    unmetRequirementsString += String.format(Locale.getDefault(), "%s", "\"Description\" ");
                }
            } else if (key.equalsIgnoreCase("sensation")) {
                if (! isPartial && pathologyField.length() == 0) {
                    requiredName = true;
                    unmetRequirementsString += String.format(Locale.getDefault(), "%s", "\"Sensation\" ");
                }
            } else if (key.equalsIgnoreCase("indications")) {
                if (! isPartial && pathologyField.length() == 0) {
                    requiredName = true;
                    unmetRequirementsString += String.format(Locale.getDefault(), "%s", "\"Indications\" ");
                }
            }
            Log.d("isRecordReady", new StringBuilder().append("Key:").append(key).append(", values:").append(null == pathologyField ? null : pathologyField.toString()).toString());
        }

        // Build composite error message
        if ((requiredName) ) {
            // Each missing field is followed by a space, in valueSet() iteration order. For
            // example, an empty category and sensation give 'The following fields have not been
            // filled-in: "Category" "Sensation" .'
            returnValue = String.format(Locale.getDefault(), "The following fields have not been filled-in: %s.", unmetRequirementsString);
        }

        return returnValue;
    }

    /**
     * Check whether a pulsediag record already exists by name.
     * Returns true if record does NOT exist (safe to insert).
     */
    public static boolean existsByName(final String name, final SQLiteDatabase db) {
        // The result is inverted relative to the method name: true means no match was found in
        // either database.
        boolean isInsertable = true;
        String safeName = escapeQuotes(name);
        // The name goes into a LIKE pattern with quotes doubled. In SQLite, LIKE ignores ASCII
        // case, and any % or _ in the name acts as a wildcard.
        String queryString = String.format(Locale.getDefault(),
                buildMainUserSearchQuery("name"), safeName, safeName);
        SQLiteCursor qCursor = null;
        try {
            qCursor = (SQLiteCursor) db.rawQuery(queryString, null);
            int searchCount = 0;
            if (qCursor.moveToFirst()) {
                do {
                    searchCount = qCursor.getInt(0);
                    // The first matching row settles the answer; the loop never reads a second
                    // row.
                    isInsertable = false; // Record found
                    break;
                } while (qCursor.moveToNext());
            }
        } catch (SQLException sqlite) {
            DatabaseHelper.logSqlException(sqlite);
        } finally {
            if (null != qCursor && !qCursor.isClosed()) {
                qCursor.close();
            }
        }
        return isInsertable;
    }

    /**
     * Replaces the oldBasePath prefix of the alt_image column in userDB.pulsediag.
     * @param oldBasePath - Prefix of the alt_image values to replace.
     * @param newBasePath - The replacement for oldBasePath.
     * @return true if the update ran without an SQL error
     */
    public static boolean replaceAltImagePrefix(String oldBasePath, String newBasePath, final SQLiteDatabase db) {
        boolean retOp = false;
        String query = String.format(Locale.getDefault(),
                "SELECT _id, alt_image FROM %s WHERE alt_image LIKE '%s%%'", "userDB.pulsediag", escapeQuotes(oldBasePath));

        SQLiteCursor cursor = null;
        String newPath = "";
        int id;
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                boolean continueHere;
                do {
                    id = cursor.getInt(0);
                    String altImage = cursor.getString(1);
                    newPath = altImage.replace(oldBasePath, newBasePath);
                    // Write the new alt_image value back to the user record
                    db.execSQL(String.format(Locale.US,
                            "UPDATE %s SET alt_image='%s' WHERE _id=%d",
                            "userDB.pulsediag", escapeQuotes(newPath), id));
                    continueHere = cursor.moveToNext();
                } while (continueHere);
            }
            // Returns true whenever no SQLException occurred, including when no row matched.
            retOp = true;
        } catch (SQLException sqlitePd) {
            DatabaseHelper.logSqlException(sqlitePd);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return retOp;
    }

    /** Doubles single quotes so a value can sit inside a quoted SQL literal. */
    private static String escapeQuotes(final String value) {
        return null == value ? null : value.replace("'", "''");
    }

    // ================================================================
    // Import / Cleanup Query Builders
    // ================================================================

    /** DELETE user pulsediag rows with invalid id -1 (cleanup). */
    public static String buildDeleteInvalidQuery() {
        return "DELETE FROM " + "userDB.pulsediag" + " WHERE _id = -1";
    }

    /** DELETE duplicate t_pulsediag rows, keeping only the max rowid per _id. */
    public static String buildDeduplicateQuery() {
        // Keeps one row per _id, the one with the highest rowid, which is normally the last one
        // inserted.
        return "DELETE FROM t_pulsediag WHERE rowid NOT IN "
                + "(SELECT MAX(rowid) FROM t_pulsediag GROUP by _id)";
    }

    /** DELETE every staged row from the t_pulsediag temp table. */
    public static String buildClearTempQuery() {
        return "DELETE FROM t_pulsediag";
    }

    // ================================================================
    // Display Query Builders
    // ================================================================

    // -- FULL JOIN: entire detail query for loadCompleteRecord --
    // cursor columns: 0=_id, 1=name, 2=pinyin, 3=category,
    // 4=description, 5=sensation, 6=indications, 7=left_cun, 8=left_guan,
    // 9=left_chi, 10=right_cun, 11=right_guan, 12=right_chi,
    // 13=bilateral_cun, 14=bilateral_guan, 15=bilateral_chi, 16=combinations,
    // 17=alternate_names, 18=notes, 19=req_state_board, 20-22=tonemarks
    public static String buildFullJoinQuery() {
        // The column order here is what loadCompleteRecord indexes by. Column 19 is
        // req_state_board here, while in buildUserFullSelect 19 is alt_image and 20 is
        // req_state_board. The string ends in "AND ", so the caller must append a condition.
        return "SELECT "
                + "main.pulsediag._id, "
                + "main.pulsediag.name, "
                + "main.pulsediag.pinyin, "
                + "main.pulsediag.category, "
                + "main.pulsediag.description, "
                + "main.pulsediag.sensation, "
                + "main.pulsediag.indications, "
                + "main.pulsediag.left_cun, "
                + "main.pulsediag.left_guan, "
                + "main.pulsediag.left_chi, "
                + "main.pulsediag.right_cun, "
                + "main.pulsediag.right_guan, "
                + "main.pulsediag.right_chi, "
                + "main.pulsediag.bilateral_cun, "
                + "main.pulsediag.bilateral_guan, "
                + "main.pulsediag.bilateral_chi, "
                + "main.pulsediag.combinations, "
                + "main.pulsediag.alternate_names, "
                + "main.pulsediag.notes, "
                + "main.pulsediag.req_state_board, "
                // tonemarks columns (indexes 20-22)
                + "main.tonemarks.pdtonemarks, "
                + "main.tonemarks.pdscc, "
                + "main.tonemarks.pdtcc "
                + "FROM main.pulsediag, main.tonemarks "
                + "WHERE "
                + "main.tonemarks.pdid=main.pulsediag._id AND ";
    }

    // -- MAIN LEFT JOIN (main DB) --
    //    cursor columns 0=_id, 1=name, 2=pinyin, 3=category, 4=pdtonemarks, 5=pdscc, 6=pdtcc
    public static String buildMainLeftJoinQuery(final String qSelect) {
        // The LEFT JOIN keeps records that have no tonemarks row; their columns 4-6 come back
        // NULL. No WHERE clause is included, so callers append their own. Column 2 is pinyin, so
        // ORDER BY 2 in callers sorts by pinyin.
        return "SELECT "
                + "main.pulsediag._id, "
                + "main.pulsediag.name, "
                + "main.pulsediag.pinyin, "
                + "main.pulsediag.category, "
                // tonemarks columns (indexes 4-6)
                + "main.tonemarks.pdtonemarks, "
                + "main.tonemarks.pdscc, "
                + "main.tonemarks.pdtcc "
                + "FROM "
                + "main.pulsediag LEFT JOIN main.tonemarks "
                + "ON main.tonemarks.pdid = main.pulsediag._id ";
    }

    // -- USER LEFT JOIN (user DB) --
    public static String buildUserLeftJoinQuery(final String qSelect) {
        // Tone columns come from main.tonemarks matched on the same _id as the user record. They
        // are NULL when no such row exists.
        return "SELECT "
                + "userDB.pulsediag._id, "
                + "userDB.pulsediag.name, "
                + "userDB.pulsediag.pinyin, "
                + "userDB.pulsediag.category, "
                // tonemarks columns (indexes 4-6)
                + "main.tonemarks.pdtonemarks, "
                + "main.tonemarks.pdscc, "
                + "main.tonemarks.pdtcc "
                + "FROM "
                + "userDB.pulsediag LEFT JOIN main.tonemarks "
                + "ON main.tonemarks.pdid = userDB.pulsediag._id ";
    }

    // -- MAIN LEFT JOIN FORMAT (main DB) --
    //    columns same as buildMainLeftJoinQuery plus a %s column filled in by the caller
    public static String buildMainLeftJoinFormatQuery(final String qSelect) {
        // The returned text is itself a format string with exactly one %s for the extra column.
        // Any literal % added to it must be written as %%.
        return "SELECT "
                + "main.pulsediag._id, "
                + "main.pulsediag.name, "
                + "main.pulsediag.pinyin, "
                + "main.pulsediag.category, "
                // tonemarks columns (indexes 4-6)
                + "main.tonemarks.pdtonemarks, "
                + "main.tonemarks.pdscc, "
                + "main.tonemarks.pdtcc, "
                // extra column filled in by the caller
                + "%s "
                + "FROM "
                + "main.pulsediag LEFT JOIN main.tonemarks "
                + "ON main.tonemarks.pdid = main.pulsediag._id ";
    }

    // -- USER LEFT JOIN FORMAT (user DB) --
    public static String buildUserLeftJoinFormatQuery(final String qSelect) {
        return "SELECT "
                + "userDB.pulsediag._id, "
                + "userDB.pulsediag.name, "
                + "userDB.pulsediag.pinyin, "
                + "userDB.pulsediag.category, "
                // tonemarks columns (indexes 4-6)
                + "main.tonemarks.pdtonemarks, "
                + "main.tonemarks.pdscc, "
                + "main.tonemarks.pdtcc, "
                // extra column filled in by the caller
                + "%s "
                + "FROM "
                + "userDB.pulsediag LEFT JOIN main.tonemarks "
                + "ON main.tonemarks.pdid = userDB.pulsediag._id ";
    }

    /** Query: count user pulsediag records */
    public static String buildUserCountQuery() {
        return "SELECT COUNT(userDB.pulsediag._id) FROM "
                + "userDB.pulsediag" + " ";
    }

    /** Query: count user pulse diagnosis records. */
    public static String buildCountUserRecordsQuery() {
        return "SELECT COUNT(" + "userDB.pulsediag" + "._id) FROM "
                + "userDB.pulsediag" + " ";
    }

    /** Query: user pulse diagnosis full SELECT */
    public static String buildUserFullSelect() {
        // Index 19 is alt_image; loadCompleteRecord reads the user image name from that position.
        // The string ends in "WHERE ", so a condition must follow.
        return "SELECT "
                + "userDB.pulsediag._id, "
                + "userDB.pulsediag.name, "
                + "userDB.pulsediag.pinyin, "
                + "userDB.pulsediag.category, "
                + "userDB.pulsediag.description, "
                + "userDB.pulsediag.sensation, "
                + "userDB.pulsediag.indications, "
                + "userDB.pulsediag.left_cun, "
                + "userDB.pulsediag.left_guan, "
                + "userDB.pulsediag.left_chi, "
                + "userDB.pulsediag.right_cun, "
                + "userDB.pulsediag.right_guan, "
                + "userDB.pulsediag.right_chi, "
                + "userDB.pulsediag.bilateral_cun, "
                + "userDB.pulsediag.bilateral_guan, "
                + "userDB.pulsediag.bilateral_chi, "
                + "userDB.pulsediag.combinations, "
                + "userDB.pulsediag.alternate_names, "
                + "userDB.pulsediag.notes, "
                + "userDB.pulsediag.alt_image, "
                + "userDB.pulsediag.req_state_board "
                + "FROM " + "userDB.pulsediag" + " "
                + "WHERE ";
    }

    /** Query: all pulsediag categories (distinct) */
    public static String buildCategoriesQuery() {
        return "SELECT DISTINCT main.pulsediag.category FROM "
                + "main.pulsediag ";
    }

    /** Query: user record name by ID (userDB) */
    public static String buildUserNameByIdQuery() {
        return "SELECT name FROM "
                + "userDB.pulsediag" + " "
                + "WHERE _id=" + "%d ";
    }

    /** Query: maximum user pulsediag id */
    public static String buildMaxIdQuery() {
        // MAX over an empty table yields one row holding NULL, not zero rows.
        return "SELECT MAX(_id) FROM " + "userDB.pulsediag";
    }

    // ================================================================
    // Names the detail screen, the e-mail export and the reader use
    // ================================================================

    public static String createTempTableSql() {
        return buildClearTempQuery();
    }

    public static String insertTempTableSql(final String select) {
        return buildInsertQuery(select);
    }

    /** All main rows and the user's own rows, for t_pulsediag. */
    public static String selectSql(final String qSelect) {
        return buildAllRecordsUnionQuery(qSelect);
    }

    public static String finishTempTableSql() {
        return buildDeduplicateQuery();
    }

    public static String htmlForId(final int id, final SQLiteDatabase database, final Activity activity) {
        return buildDetailHtml(id, database, activity);
    }

    /** Prefix for DatabaseHelper.recordExists, which appends the WHERE. */
    public static String getUserTableName() {
        return buildUserCountQuery();
    }

    /** The searchable fields, one per search flag. */
    public static String[] getFieldNames() {
        return getMainQualifiedColumns();
    }

    public static boolean[] getSearchableFlags() {
        return getColumnFlags();
    }

    public static String getCategoriesQuery() {
        return buildCategoriesQuery() + "ORDER BY 1";
    }

    /**
     * The detail screen's system record: buildFullJoinQuery's columns, then one column per pulse
     * display-name setting after column 21, so 21 + setting picks it: 21 simplified, 22 traditional,
     * 23 English (the name), 24 and 25 the composite forms' characters. Ends in "AND ", like
     * buildFullJoinQuery, for the caller's condition.
     */
    public static String getSystemDetailQuery() {
        return buildFullJoinQuery().replace("main.tonemarks.pdtcc FROM",
                "main.tonemarks.pdtcc, main.pulsediag.name, main.tonemarks.pdscc, main.tonemarks.pdtcc FROM");
    }

    /** buildUserFullSelect; the caller appends the condition. */
    public static String getUserDetailQuery() {
        return buildUserFullSelect();
    }

    /**
     * The pulses matching a search: mainWhere is a whole condition on main.pulsediag, without
     * WHERE; userWhere is empty or starts with AND/OR, as buildFilteredUnionQuery takes it.
     */
    public static String buildUnionListQuery(final String mainWhere, final String userWhere, final String qSelect) {
        return buildFilteredUnionQuery(mainWhere, userWhere, qSelect);
    }

    /**
     * Picker list: 0 _id, 1 name (display 2) or pinyin, 2 category; the user's own pulses only
     * when userDefined is 1.
     */
    public static String buildPulseListQuery(final int userDefined, final int display) {
        String column = display == 2 ? "name" : "pinyin";
        String query = "SELECT _id, " + column + ", category FROM main.pulsediag";
        if (userDefined == 1) {
            query += " UNION SELECT _id, " + column + ", category FROM userDB.pulsediag WHERE _id>1000";
        }
        return query + " ORDER BY 2";
    }

    /** The name checks and the required fields, as validateRecord. */
    public static String validateName(final boolean isPartial, final ContentValues contentValues) {
        return validateRecord(isPartial, contentValues);
    }

    /** Picker list, as buildPulseListQuery. */
    public static String buildBoardQuery(final int userDefined, final int display) {
        return buildPulseListQuery(userDefined, display);
    }

}
