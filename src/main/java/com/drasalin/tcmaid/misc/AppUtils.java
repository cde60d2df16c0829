/*
 * Holds app-wide static state and stateless helpers that the screens call directly, with
 * MainFragment2's shared members as the only other state read or written. Bitmaps come from files,
 * assets, resources or Base64 into createDrawable, which fits them to the shorter screen side and
 * returns a drawable independent of the source bitmap. unbindDrawables and clearImageView undo
 * that wiring when a screen goes away. saveState and restoreState work as a pair around
 * MainFragment2.navigationStack: the first snapshots it into a Bundle, and the second refills it
 * only when the stack comes back empty. The search and field helpers read MainFragment2.searchText
 * and fieldsPartial, so their results follow that shared state.
 */
package com.drasalin.tcmaid.misc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers and flags shared by the screens: view and bitmap clean-up, image files, scaling
 * to the screen, orientation, saved state, search text checks and field order. Many helpers go by
 * several names; each name calls the one implementation.
 */
public class AppUtils {

    /**
     * Holds 20, the same value as maxAmount, but the two are separate fields, so assigning one
     * leaves the other unchanged.
     */
    public static int AMOUNT_MAX = 20;
    /**
     * Each boolean flag here without an initializer starts false, because Java zero-initializes
     * static fields; the ones written with "= true" start enabled.
     */
    public static boolean DEBUG;
    public static boolean DEBUG_INSERT;
    public static String IGNORED_ENTRY = "<Ignore>";
    public static String NEW_AURICULAR_LIST = "<New Auricular List>";
    public static String NEW_DIAGNOSIS_LIST = "<New Diagnosis List>";
    public static String NEW_FORMULA_LIST = "<New Formula List>";
    public static String NEW_HERB_LIST = "<New Herb List>";
    /**
     * NEW_LIST_PREFIX is the common start of all six NEW_*_LIST strings, so a startsWith check on
     * it matches every one of them.
     */
    public static String NEW_LIST_PREFIX = "<New ";
    public static String NEW_POINT_LIST = "<New Point List>";
    /**
     * -1 is the start value here, the same "none" value that NOT_FOUND, NO_CATEGORY_ID, NO_TAB,
     * defaultId and the other -1 fields below use.
     */
    public static Integer NEW_RECORD_ID = -1;
    public static int NEW_SCALP_ID = -1;
    public static String NEW_TUNG_LIST = "<New Tung List>";
    public static Integer NOT_FOUND = -1;
    public static String NOT_USED = "Not Used";
    public static Integer NO_CATEGORY_ID = -1;
    public static String NO_LIST = "No List";
    public static Integer NO_TAB = -1;
    public static String SPINNER_PROMPT = "<Select>";
    public static String TAB_AURICULAR = "auricular";
    public static String TAB_DIAGNOSIS = "diagnosis";
    public static String TAB_FORMULAS = "formulas";
    public static String TAB_HERBS = "herbs";
    public static String TAB_POINTS = "points";
    public static String TAB_TUNG = "tung";
    /**
     * Section titles in display order. diseaseNames and quizAreaNames refer to this same array
     * object, so writing an element through any of the three names changes all three.
     */
    public static String[] areaNames = {"Auricular", "Diagnosis", "Herbs", "Formulas", "Points", "Pulse", "Tongue", "Study Hall"};
    public static boolean autoProcessSelection = true;
    public static boolean clearOnResume = true;
    public static String clearedFirstSlot = "The first favorites list was cleared.";
    public static String clearedSecondSlot = "The second favorites list was cleared.";
    public static String clearedThirdSlot = "The third favorites list was cleared.";
    /**
     * Being static, this keeps a reference to its screen until it is reassigned or set to null.
     */
    public static com.drasalin.tcmaid.FragmentBaseClass currentActivity;
    public static int currentCategory = -1;
    public static int currentCategoryId = -1;
    public static String dataDir;
    public static boolean debugAuricular;
    public static boolean debugEnabled;
    public static boolean debugFcl;
    public static boolean debugFilters;
    public static boolean debugFormulaList;
    public static boolean debugFormulas;
    public static boolean debugHerbs;
    public static boolean debugLifecycle;
    public static boolean debugList;
    public static boolean debugLists;
    public static boolean debugLoad;
    public static boolean debugLoader;
    public static boolean debugLog;
    public static boolean debugLogging;
    public static boolean debugMode;
    public static boolean debugPoints;
    public static boolean debugPulseDiag;
    public static boolean debugQueries;
    public static boolean debugResume;
    public static boolean debugSaveState;
    public static boolean debugScalp;
    public static boolean debugSearch;
    public static boolean debugSearchLog;
    public static boolean debugSixStages;
    public static boolean debugSql;
    public static boolean debugState;
    public static boolean debugTcmNutrition;
    public static boolean debugTongueDiag;
    public static boolean debugTrace;
    public static boolean debugTung;
    public static boolean debugTxProtocol;
    public static boolean debugWristAnkle;
    public static int defaultId = -1;
    public static int defaultIndex = 0;
    public static Integer defaultPointId = -1;
    public static boolean detailLogging;
    public static boolean detailedLogging;
    public static String[] diseaseNames = areaNames;
    public static int favoriteSlotFiveIcon;
    public static int favoriteSlotFourIcon;
    public static int favoriteSlotTwoIcon;
    public static boolean imagesEnabled = true;
    public static boolean inAppPurchaseAvailable = true;
    public static boolean inAppPurchasesEnabled = true;
    public static int invalidId = -1;
    public static boolean logCounts;
    public static boolean logCursorCount;
    public static boolean logEnabled;
    public static boolean logFormulaList;
    public static boolean logList;
    public static boolean logListDebug;
    public static boolean logListEvents;
    public static boolean logLoader;
    public static boolean logLoaderEvents;
    public static boolean logPointsList;
    public static boolean logQueries;
    public static boolean logResume;
    public static boolean logResumeDebug;
    public static boolean logResumeState;
    public static boolean logSearch;
    public static boolean logSearchDebug;
    public static boolean logSelection;
    public static boolean logSelections;
    public static boolean logTicks;
    public static boolean logTopTick;
    public static boolean loggingEnabled;
    public static int maxAmount = 20;
    public static Integer newRecordId = -1;
    public static int newRecordIndex = -1;
    public static int newRecordMarker = -1;
    public static int notFound = -1;
    public static int notFoundId = -1;
    public static int notFoundValue = -1;
    public static int orientationDefault = -1;
    public static boolean presetLogging;
    public static String[] quizAreaNames = areaNames;
    public static int referenceCount = -1;
    public static boolean refreshOnResume = true;
    public static boolean refreshOnReturn = true;
    public static boolean reloadOnResume = true;
    public static boolean reloadOnReturn = true;
    public static boolean reloadSelectionOnResume = true;
    public static boolean reopenFlag = true;
    public static boolean reopenRequested = true;
    public static boolean reprocessSelection = true;
    public static boolean reselectOnResume = true;
    public static String[] reservedNames = {"All Points", "Extra Points", "Favorites"};
    public static boolean resetOnResume = true;
    public static boolean resetRequested = true;
    public static boolean resetSelectionRequested = true;
    public static boolean restoreEnabled = true;
    public static boolean restoreFromSearch = true;
    public static boolean restoreOnResume = true;
    public static boolean restoreRequested = true;
    public static boolean restoreSelectionEnabled = true;
    public static boolean restoreSelectionOnResume = true;
    public static boolean restoreSelections = true;
    public static boolean resumeRefreshEnabled = true;
    /**
     * searchScope starts at 0 and searchString starts at null, because neither has an initializer.
     */
    public static int searchScope;
    public static String searchString;
    public static boolean selectionStackEnabled = true;
    public static boolean traceEnabled;
    public static boolean traceLogging;
    public static boolean trackSelections = true;
    public static boolean trackingEnabled = true;
    public static boolean useSelectionStack = true;
    public static boolean verboseLog;
    public static boolean verboseLogging;
    public static boolean verboseNutritionLogging;
    public static boolean verboseResume;
    public static boolean verboseTrace;

    /**
     * Tag used by every log line written from this class.
     */
    private static final String LOG_TAG = "AppUtils";
    /** Bundle key of the navigation titles saveState keeps. */
    private static final String KEY_NAVIGATION = "tcmaid.navigationStack";
    /** Characters a category name may not hold (see R.string.kCategoryNameCharNotAllowed). */
    private static final String CATEGORY_FORBIDDEN = "'\",;";
    /** Characters a search text may not hold; quotes are escaped by the callers. */
    private static final String SEARCH_FORBIDDEN = "\";\\";

    // ---- Views and bitmaps ------------------------------------------------------------------

    /** Recycles a bitmap that is no longer shown. */
    public static void recycleBitmap(Bitmap bitmap) {
        // The null test lets callers pass a bitmap that was never loaded, and isRecycled skips one
        // that was already freed; after this call the bitmap must not be drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void releaseBitmap(Bitmap bitmap) { recycleBitmap(bitmap); }

    /** Detaches the image of an ImageView so its drawable can be freed. */
    public static void clearImageView(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                // Dropping the callback stops the drawable from holding a reference back to this
                // view, so the view and its context can be freed.
                drawable.setCallback(null);
            }
            // Clearing the image last lets the drawable itself be collected once nothing else
            // holds it.
            imageView.setImageDrawable(null);
        }
    }

    public static void recycleImage(ImageView imageView) { clearImageView(imageView); }
    public static void recycleImageView(ImageView imageView) { clearImageView(imageView); }
    public static void releaseImage(ImageView imageView) { clearImageView(imageView); }
    public static void releaseImageView(ImageView imageView) { clearImageView(imageView); }

    /**
     * Unbinds the drawables of a view tree: background and image callbacks are dropped, and the
     * children of view groups other than adapter views are removed.
     */
    public static void unbindDrawables(View view) {
        // A null view is accepted, so a caller can pass a root that may not exist.
        if (view == null) {
            return;
        }
        // A background drawable may be shared between views; dropping its callback stops it from
        // keeping this view alive.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            clearImageView((ImageView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited before they are removed; calling removeAllViews first would
            // leave their drawables bound and unvisited.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            // AdapterView throws UnsupportedOperationException from removeAllViews, so its
            // children are only unbound and stay attached.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    public static void cleanUpView(View view) { unbindDrawables(view); }
    public static void cleanUpViews(View view) { unbindDrawables(view); }
    public static void cleanupView(View view) { unbindDrawables(view); }
    public static void clearViews(View view) { unbindDrawables(view); }
    public static void recycleView(View view) { unbindDrawables(view); }
    public static void recycleViewTree(View view) { unbindDrawables(view); }
    public static void recycleViews(View view) { unbindDrawables(view); }
    public static void releaseView(View view) { unbindDrawables(view); }
    public static void releaseViewDrawables(View view) { unbindDrawables(view); }
    public static void releaseViewResources(View view) { unbindDrawables(view); }
    public static void releaseViews(View view) { unbindDrawables(view); }
    public static void unbindView(View view) { unbindDrawables(view); }
    public static void unbindViews(View view) { unbindDrawables(view); }

    // ---- Decoding and encoding images ---------------------------------------------------------

    public static Bitmap decodeStream(InputStream stream) {
        // A null stream gives null rather than an exception, and BitmapFactory also returns null
        // for bytes it can't decode.
        return stream == null ? null : BitmapFactory.decodeStream(stream);
    }

    /**
     * The decodeBitmap overloads choose decodeStream or decodeResource by argument type.
     */
    public static Bitmap decodeBitmap(InputStream stream) { return decodeStream(stream); }

    public static Bitmap decodeResource(Resources resources, int resId) {
        // Decodes at full size. Large images should go through the four-argument form, which
        // samples them down.
        return BitmapFactory.decodeResource(resources, resId);
    }

    public static Bitmap decodeBitmap(Resources resources, int resId) { return decodeResource(resources, resId); }

    /** Decodes a resource sampled down by powers of two to about reqWidth x reqHeight. */
    public static Bitmap decodeResource(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int sample = 1;
        // The sample doubles while one more halving would still cover both requested sides.
        // Example: a 2000x1500 image with a 400x300 request goes 1000>=400 and 750>=300 to sample
        // 2, then 500>=400 and 375>=300 to sample 4, then 250<400 stops, so it decodes at 500x375.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        // The second pass must turn bounds-only mode off; otherwise it would again return no
        // pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static Bitmap decodeSampledBitmap(Resources resources, int resId, int reqWidth, int reqHeight) {
        return decodeResource(resources, resId, reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledResource(Resources resources, int resId, int reqWidth, int reqHeight) {
        return decodeResource(resources, resId, reqWidth, reqHeight);
    }

    /** Decodes an image file; null when the path is empty or the file is missing. */
    public static Bitmap loadBitmap(String path) {
        // The isFile check returns null for a missing path or a directory instead of handing it to
        // decodeFile.
        if (path == null || path.length() == 0 || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The loadBitmap overloads differ by argument: a stream decodes directly, a String is a full
     * path, and the Activity form builds the path under external storage.
     */
    public static Bitmap loadBitmap(InputStream stream) { return decodeStream(stream); }
    public static Bitmap bitmapFromPath(String path) { return loadBitmap(path); }
    public static Bitmap decodeFile(String path) { return loadBitmap(path); }
    public static Bitmap loadBitmapFile(String path) { return loadBitmap(path); }
    public static Bitmap loadBitmapFromPath(String path) { return loadBitmap(path); }
    public static Bitmap loadImageFile(String path) { return loadBitmap(path); }

    public static String encodeBase64(Bitmap bitmap) {
        if (bitmap == null) {
            // An empty string, not null, stands for no image, and decodeBase64Image turns it back
            // into null.
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect and the pixels survive an
        // encode-decode round trip.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the text on one line, without the line breaks the DEFAULT flag would
        // insert.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encodeBitmap(Bitmap bitmap) { return encodeBase64(bitmap); }
    public static String encodeBitmapBase64(Bitmap bitmap) { return encodeBase64(bitmap); }
    public static String toBase64(Bitmap bitmap) { return encodeBase64(bitmap); }

    public static Bitmap decodeBase64Image(String encoded) {
        if (encoded == null || encoded.length() == 0) {
            return null;
        }
        try {
            // DEFAULT decoding also accepts the one-line NO_WRAP text that encodeBase64 writes.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // Gives null when the text is valid base64 but its bytes are not an image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Not a base64 image: " + e.getLocalizedMessage());
            return null;
        }
    }

    // ---- Image files of the expansion folders and assets --------------------------------------

    /** File name of the image of an entry: its name in lower case, runs of other characters as "_". */
    public static String toImageFileName(String name) {
        // Example: " Bai Zhu (root)" becomes "bai zhu (root)" after trim and lower case, then each
        // run of non-letters and non-digits becomes "_", giving "bai_zhu_root_". Locale.US keeps
        // lower-casing independent of the device language.
        return name == null ? "" : name.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
    }

    public static String imageFileBase(String name) { return toImageFileName(name); }
    public static String imageFileName(String name) { return toImageFileName(name); }
    public static String safeFileName(String name) { return toImageFileName(name); }
    public static String sanitizeFileName(String name) { return toImageFileName(name); }
    public static String toFileName(String name) { return toImageFileName(name); }
    public static String toImageName(String name) { return toImageFileName(name); }

    /** Path of an image in a folder under the expansion files' directory on external storage. */
    public static String getImagePath(Activity activity, String fileName, String folder) {
        // fileName is used as given, with no extension, and ".png" is appended; the string
        // resource supplies the part between the storage root and folder.
        return Environment.getExternalStorageDirectory() + activity.getString(R.string.android_data_resource_path)
                + File.separator + folder + File.separator + fileName + ".png";
    }

    /** getImagePath when that file exists, else null. */
    public static String findImagePath(Activity activity, String fileName, String folder) {
        // Gives null, not a path, when the file is absent or is a directory, so callers can check
        // for an image before decoding it.
        String path = getImagePath(activity, fileName, folder);
        return new File(path).isFile() ? path : null;
    }

    public static Bitmap loadImage(Activity activity, String fileName, String folder) {
        // A missing file gives null through loadBitmap, with no exception.
        return loadBitmap(getImagePath(activity, fileName, folder));
    }

    public static Bitmap loadBitmap(Activity activity, String fileName, String folder) { return loadImage(activity, fileName, folder); }
    public static Bitmap loadPointImage(Activity activity, String fileName, String folder) { return loadImage(activity, fileName, folder); }

    /** An image of the app's assets, folder/fileName.png; null when there is none. */
    public static Bitmap loadImageFromAssets(Context context, String fileName, String folder) {
        // try-with-resources closes the asset stream even when decoding fails. Asset paths always
        // use "/", so the folder and file name are joined with it rather than File.separator.
        try (InputStream in = context.getAssets().open(folder + "/" + fileName + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadFoodImage(Activity activity, String fileName, String folder) {
        // Reads from the app's assets, unlike loadImage, which reads from external storage.
        return loadImageFromAssets(activity, fileName, folder);
    }

    /** The image of a named entry from the drawable resources, or null when there is none. */
    public static Bitmap bitmapFromName(Context context, String name) throws IOException {
        // The name goes through toImageFileName, so "Bai Zhu" looks up the drawable bai_zhu;
        // getIdentifier returns 0 when there is no such resource.
        int resId = context.getResources().getIdentifier(toImageFileName(name), "drawable", context.getPackageName());
        return resId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap loadBitmapForName(Context context, String name) throws IOException { return bitmapFromName(context, name); }

    /** Path of an audio file, folder/name.mp3, under the expansion files' directory. */
    public static String getAudioPath(Activity activity, String name, String extra, int id, String folder, int kind) {
        // Unlike getImagePath, this runs the name through toImageFileName before appending ".mp3".
        return Environment.getExternalStorageDirectory() + activity.getString(R.string.android_data_resource_path)
                + File.separator + folder + File.separator + toImageFileName(name) + ".mp3";
    }

    public static String getAudioFilePath(Activity activity, String name, String extra, int id, String folder, int kind) {
        return getAudioPath(activity, name, extra, id, folder, kind);
    }

    public static String resolveAudioPath(Activity activity, String name, String extra, int id, String folder, int kind) {
        return getAudioPath(activity, name, extra, id, folder, kind);
    }

    /** Whether a content Uri points at an image, by its MIME type. */
    public static boolean isImageUri(Context context, Uri uri) {
        // A null uri gives false. getType returns null when the resolver knows no type for the
        // uri, and that also gives false.
        String type = uri == null ? null : context.getContentResolver().getType(uri);
        return type != null && type.startsWith("image/");
    }

    public static boolean isImage(Context context, Uri uri) { return isImageUri(context, uri); }
    public static boolean isImageMimeType(Context context, Uri uri) { return isImageUri(context, uri); }

    // ---- Scaling to the screen ----------------------------------------------------------------

    /** Width and height that fit width x height into a square of maxSide pixels, keeping the ratio. */
    private static Point fit(int width, int height, int maxSide) {
        // Non-positive input returns the sides clamped to at least 1 instead of dividing by zero.
        // With maxSide <= 0, a 2000x1000 image keeps 2000x1000.
        if (width <= 0 || height <= 0 || maxSide <= 0) {
            return new Point(Math.max(width, 1), Math.max(height, 1));
        }
        // One factor for both sides keeps the ratio and lets the image grow as well as shrink.
        // Example: 2000x1000 into 800 gives min(0.4, 0.8)=0.4, so 800x400; 400x200 into 800 gives
        // min(2, 4)=2, also 800x400.
        float scale = Math.min((float) maxSide / width, (float) maxSide / height);
        // Math.max(1, ...) keeps a very thin image from rounding to zero pixels, which
        // createScaledBitmap would reject.
        return new Point(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
    }

    /**
     * A drawable of a copy of bitmap scaled to fit maxSide pixels (the shorter screen side), so the
     * caller may recycle bitmap afterwards. name only labels the log; null when bitmap is null.
     */
    public static BitmapDrawable createDrawable(Resources resources, Bitmap bitmap, String name, int maxSide, Window window) {
        // A recycled bitmap is treated like a missing one, because scaling it would throw.
        if (bitmap == null || bitmap.isRecycled()) {
            Log.w(LOG_TAG, "No image for " + name);
            return null;
        }
        // The display's shorter side is used only when no size is given and a window is available;
        // with neither, fit leaves the size unchanged.
        if (maxSide <= 0 && window != null) {
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(dm);
            maxSide = Math.min(dm.widthPixels, dm.heightPixels);
        }
        Point size = fit(bitmap.getWidth(), bitmap.getHeight(), maxSide);
        // filter=true smooths the pixels when the size changes.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size.x, size.y, true);
        // createScaledBitmap returns the same object when the size doesn't change; copying it then
        // keeps the drawable independent of the bitmap the caller may recycle. copy needs a
        // config, so a null config falls back to ARGB_8888.
        if (scaled == bitmap) {
            scaled = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return new BitmapDrawable(resources, scaled);
    }

    public static BitmapDrawable createBitmapDrawable(Resources r, Bitmap b, String n, int s, Window w) { return createDrawable(r, b, n, s, w); }
    public static BitmapDrawable createScaledDrawable(Resources r, Bitmap b, String n, int s, Window w) { return createDrawable(r, b, n, s, w); }
    public static BitmapDrawable scaleBitmap(Resources r, Bitmap b, String n, int s, Window w) { return createDrawable(r, b, n, s, w); }
    public static BitmapDrawable scaleBitmapDrawable(Resources r, Bitmap b, String n, int s, Window w) { return createDrawable(r, b, n, s, w); }
    public static BitmapDrawable scaleBitmapToScreen(Resources r, Bitmap b, String n, int s, Window w) { return createDrawable(r, b, n, s, w); }
    public static BitmapDrawable scaleDrawable(Resources r, Bitmap b, String n, int s, Window w) { return createDrawable(r, b, n, s, w); }
    public static BitmapDrawable scaleToDrawable(Resources r, Bitmap b, String n, int s, Window w) { return createDrawable(r, b, n, s, w); }
    public static BitmapDrawable scaledDrawable(Resources r, Bitmap b, String n, int s, Window w) { return createDrawable(r, b, n, s, w); }

    /** The largest size an image view may take: width x height, as given from the screen. */
    public static Point computeMaxSize(int width, int height) {
        // Returns the given size unchanged; no limit or scaling is applied here.
        return new Point(width, height);
    }

    public static Point computeBounds(int width, int height) { return computeMaxSize(width, height); }
    public static Point computeImageBounds(int width, int height) { return computeMaxSize(width, height); }
    public static Point computeImageSize(int width, int height) { return computeMaxSize(width, height); }
    public static Point getImageBounds(int width, int height) { return computeMaxSize(width, height); }
    public static Point getMaxImageSize(int width, int height) { return computeMaxSize(width, height); }
    public static Point getScaledSize(int width, int height) { return computeMaxSize(width, height); }
    public static Point scaledDimensions(int width, int height) { return computeMaxSize(width, height); }

    // ---- Screen and orientation ---------------------------------------------------------------

    /** Diagonal of the screen in inches. */
    public static double getScreenSizeInches(WindowManager windowManager) {
        // Divides each pixel count by the dots per inch of its axis, then takes the diagonal.
        // Example: 1080x1920 at 480 dpi gives 2.25 and 4.0 inches, so about 4.59.
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        double width = dm.widthPixels / (double) dm.xdpi;
        double height = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    /**
     * Returns the diagonal in inches, the same value as getScreenSizeInches.
     */
    public static double getScreenDensity(WindowManager windowManager) { return getScreenSizeInches(windowManager); }
    public static double screenSizeInches(WindowManager windowManager) { return getScreenSizeInches(windowManager); }

    /** Stores the shorter screen side in MainFragment2.screenDensity2, which image sizing uses. */
    public static void initDisplayMetrics(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Taking the shorter side keeps the value the same when the device rotates: 1080x1920 and
        // 1920x1080 both give 1080.
        MainFragment2.screenDensity2 = Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static void initScreenMetrics(WindowManager windowManager) { initDisplayMetrics(windowManager); }

    /**
     * The orientation to hold on screens whose longer side is at most 1024 px, from the display
     * rotation as SplashScreenActivity reads it: 0 portrait, 1 landscape, 9 reverse portrait, 8
     * reverse landscape. Larger screens give -1 (unspecified); a failed lookup gives fallback.
     */
    public static int getOrientationSetting(Activity activity, int fallback) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // A screen whose longer side is over 1024 px, such as 1200x1920, stays free to rotate;
            // 768x1024 is still locked.
            if (Math.max(dm.widthPixels, dm.heightPixels) > 1024) {
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            // Maps the current rotation to the orientation that keeps it, so the lock holds the
            // screen as it is held now; ROTATION_0 and any other value give portrait.
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Exception when determining orientation", e);
            return fallback;
        }
    }

    public static int getLockedOrientation(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int getOrientation(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int getOrientationLock(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int getOrientationMode(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int getOrientationPreference(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int getPreferredOrientation(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int getSavedOrientation(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int getScreenMode(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int getScreenOrientation(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int getStoredOrientation(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int lockOrientation(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int lockedOrientation(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int readOrientation(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int readOrientationPref(Activity a, int fallback) { return getOrientationSetting(a, fallback); }
    public static int resolveOrientation(Activity a, int fallback) { return getOrientationSetting(a, fallback); }

    // ---- Saved state --------------------------------------------------------------------------

    /** Number of bytes the bundle takes when parcelled. */
    public static int bundleSize(Bundle bundle) {
        // Parcel.obtain takes a pooled parcel, and the finally block returns it to the pool even
        // when writing the bundle throws.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            // dataSize is the number of bytes written, the same size the bundle takes when saved
            // state is parcelled.
            return parcel.dataSize();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Keeps the navigation titles in the bundle, so a screen rebuilt after the process was ended
     * can restore them; mask names the screen's state and is logged.
     */
    public static void saveState(Bundle bundle, int mask) {
        // A null bundle is ignored, as in restoreState.
        if (bundle != null) {
            // putStringArrayList needs an ArrayList, and the copy is a snapshot, so later pushes
            // and pops on the stack don't change what was saved.
            bundle.putStringArrayList(KEY_NAVIGATION, new ArrayList<>(MainFragment2.navigationStack));
            if (debugSaveState) {
                Log.d(LOG_TAG, "saveState mask " + mask);
            }
        }
    }

    public static void putStateFlag(Bundle bundle, int mask) { saveState(bundle, mask); }
    public static void saveInstanceState(Bundle bundle, int mask) { saveState(bundle, mask); }
    public static void saveSelection(Bundle bundle, int mask) { saveState(bundle, mask); }
    public static void storeFlags(Bundle bundle, int mask) { saveState(bundle, mask); }

    /**
     * Brings back the navigation titles saveState kept, when the process lost them (the stack is
     * empty); a null bundle or a live stack changes nothing.
     */
    public static void restoreState(Bundle bundle, int mask) {
        // A stack that still holds titles means the process kept its state, so the live stack
        // wins; restoring into it would add the titles twice.
        if (bundle == null || !MainFragment2.navigationStack.isEmpty()) {
            return;
        }
        ArrayList<String> titles = bundle.getStringArrayList(KEY_NAVIGATION);
        // A bundle saved without this key gives null and leaves the stack empty.
        if (titles != null) {
            // addAll appends the titles in their saved order.
            MainFragment2.navigationStack.addAll(titles);
        }
        if (debugSaveState) {
            Log.d(LOG_TAG, "restoreState mask " + mask);
        }
    }

    public static void applyBundleFlag(Bundle b, int mask) { restoreState(b, mask); }
    public static void applyBundleFlags(Bundle b, int mask) { restoreState(b, mask); }
    public static void applyFlags(Bundle b, int mask) { restoreState(b, mask); }
    public static void applySavedState(Bundle b, int mask) { restoreState(b, mask); }
    public static void applyScreenFlag(Bundle b, int mask) { restoreState(b, mask); }
    public static void checkBundle(Bundle b, int mask) { restoreState(b, mask); }
    public static void checkBundleState(Bundle b, int mask) { restoreState(b, mask); }
    public static void checkSavedState(Bundle b, int mask) { restoreState(b, mask); }
    public static void checkSelectionArguments(Bundle b, int mask) { restoreState(b, mask); }
    public static void checkStateFlag(Bundle b, int mask) { restoreState(b, mask); }
    public static void ensureBundleVersion(Bundle b, int mask) { restoreState(b, mask); }
    public static void handleSavedState(Bundle b, int mask) { restoreState(b, mask); }
    public static void readSelectionState(Bundle b, int mask) { restoreState(b, mask); }
    public static void restoreBundleState(Bundle b, int mask) { restoreState(b, mask); }
    public static void restoreFromBundle(Bundle b, int mask) { restoreState(b, mask); }
    public static void restoreInstanceState(Bundle b, int mask) { restoreState(b, mask); }
    public static void restoreOrientation(Bundle b, int mask) { restoreState(b, mask); }
    public static void restoreSavedState(Bundle b, int mask) { restoreState(b, mask); }
    public static void restoreSelection(Bundle b, int mask) { restoreState(b, mask); }
    public static void restoreSelectionArguments(Bundle b, int mask) { restoreState(b, mask); }
    public static void restoreSharedState(Bundle b, int mask) { restoreState(b, mask); }
    public static void restoreSystemStates(Bundle b, int mask) { restoreState(b, mask); }
    public static void restoreTempParams(Bundle b, int mask) { restoreState(b, mask); }
    public static void setFlags(Bundle b, int mask) { restoreState(b, mask); }
    public static void setFragmentState(Bundle b, int mask) { restoreState(b, mask); }
    public static void validateBundle(Bundle b, int mask) { restoreState(b, mask); }
    public static void verifyBundle(Bundle b, int mask) { restoreState(b, mask); }

    /** Logs the size of the bundle and the mask. */
    public static void logBundle(Bundle bundle, int mask) {
        if (bundle != null) {
            // bundleSize parcels the whole bundle, so logging costs a full write; Locale.US keeps
            // the digits ASCII.
            Log.d(LOG_TAG, String.format(Locale.US, "Bundle mask %d, %d bytes", mask, bundleSize(bundle)));
        }
    }

    // ---- Search text --------------------------------------------------------------------------

    /** The search text trimmed, with runs of white space made single spaces; "" for null. */
    public static String cleanSearchText(String text) {
        // Example: "  ren   shen \n" becomes "ren shen". Tabs and newlines count as white space
        // too.
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    public static String cleanSearchPhrase(String text) { return cleanSearchText(text); }
    public static String cleanSearchString(String text) { return cleanSearchText(text); }
    public static String formatSearchPhrase(String text) { return cleanSearchText(text); }
    public static String normalizeSearch(String text) { return cleanSearchText(text); }
    public static String normalizeSearchPhrase(String text) { return cleanSearchText(text); }
    public static String normalizeSearchText(String text) { return cleanSearchText(text); }
    public static String prepareSearchText(String text) { return cleanSearchText(text); }
    public static String sanitize(String text) { return cleanSearchText(text); }
    public static String sanitizeSearch(String text) { return cleanSearchText(text); }
    public static String sanitizeSearchText(String text) { return cleanSearchText(text); }

    /**
     * Tests each listed character in turn and stops at the first one found; an empty list of
     * characters gives false.
     */
    private static boolean containsAny(String text, String characters) {
        for (int i = 0; i < characters.length(); i++) {
            if (text.indexOf(characters.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** A search text is usable when it holds none of SEARCH_FORBIDDEN; its length is the callers' check. */
    public static boolean isValidSearch(String text) {
        // null gives false and the empty string passes. Example: "ren shen" passes and "a;b"
        // fails.
        return text != null && !containsAny(text, SEARCH_FORBIDDEN);
    }

    public static boolean isValidSearchPhrase(String text) { return isValidSearch(text); }
    public static boolean isValidSearchString(String text) { return isValidSearch(text); }
    public static boolean isValidSearchText(String text) { return isValidSearch(text); }

    /** Whether a category name holds a character of CATEGORY_FORBIDDEN. */
    public static boolean hasInvalidChars(String name) {
        // null gives false, so a null name is reported as free of bad characters and must be
        // rejected elsewhere.
        return name != null && containsAny(name, CATEGORY_FORBIDDEN);
    }

    public static boolean containsDisallowedChars(String name) { return hasInvalidChars(name); }
    public static boolean containsInvalidChars(String name) { return hasInvalidChars(name); }
    public static boolean hasIllegalCategoryChars(String name) { return hasInvalidChars(name); }
    public static boolean hasInvalidCategoryChars(String name) { return hasInvalidChars(name); }
    public static boolean hasInvalidCharacters(String name) { return hasInvalidChars(name); }
    public static boolean containsForbiddenChars(String name) { return hasInvalidChars(name); }
    public static boolean hasDisallowedCharacters(String name) { return hasInvalidChars(name); }

    /**
     * Marks each occurrence of MainFragment2.searchText in text, ignoring case, with color; with
     * wholeWords only occurrences that stand as whole words. field is the index of the field.
     */
    public static void applyFieldColor(boolean wholeWords, int field, Editable text, int color) {
        // Reads the shared search text, so it has to be set before fields are drawn; null or blank
        // text marks nothing.
        String search = MainFragment2.searchText;
        if (text == null || search == null || search.trim().length() == 0) {
            return;
        }
        // Both the body and the search text are lower-cased in the same locale, so matching
        // ignores case.
        String body = text.toString().toLowerCase(Locale.getDefault());
        String needle = search.trim().toLowerCase(Locale.getDefault());
        int from = body.indexOf(needle);
        while (from >= 0) {
            int to = from + needle.length();
            // A match counts as whole when no letter or digit touches either end. Example: with
            // "qi" in "Qi and qigong", the hit at 0 ends before a space and is whole, while the
            // hit at 7 is followed by "g" and is not.
            boolean whole = (from == 0 || !Character.isLetterOrDigit(body.charAt(from - 1)))
                    && (to == body.length() || !Character.isLetterOrDigit(body.charAt(to)));
            // Without wholeWords, every hit is marked, including hits inside longer words.
            if (!wholeWords || whole) {
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a match outside the mark.
                text.setSpan(new BackgroundColorSpan(color), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The next search starts at the end of this match, so matches never overlap: "aa" in
            // "aaa" is marked once.
            from = body.indexOf(needle, to);
        }
    }

    public static void highlightText(boolean wholeWords, int field, Editable text) {
        // Fixes the mark color to yellow, the same yellow highlightLabel uses for labels.
        applyFieldColor(wholeWords, field, text, Color.YELLOW);
    }

    /**
     * These overloads take an Editable and mark the matching text; the TextView overloads with the
     * same names further down only color a label.
     */
    public static void applyHighlight(boolean w, int f, Editable t) { highlightText(w, f, t); }
    public static void highlightSearchText(boolean w, int f, Editable t) { highlightText(w, f, t); }
    public static void applyField(boolean w, int f, Editable t) { highlightText(w, f, t); }
    public static void applyFieldFlag(boolean w, int f, Editable t) { highlightText(w, f, t); }
    public static void applyFieldState(boolean w, int f, Editable t) { highlightText(w, f, t); }
    public static void applyFieldStyle(boolean w, int f, Editable t) { highlightText(w, f, t); }
    public static void applyFieldValue(boolean w, int f, Editable t) { highlightText(w, f, t); }

    /** Marks a field's label: highlighted labels get the highlight background, others none. */
    public static void highlightLabel(boolean highlighted, int field, TextView label) {
        if (label != null) {
            // TRANSPARENT removes a mark that an earlier call set on the same label.
            label.setBackgroundColor(highlighted ? Color.YELLOW : Color.TRANSPARENT);
        }
    }

    public static void applyField(boolean w, int f, TextView t) { highlightLabel(w, f, t); }
    public static void applyFieldFlag(boolean w, int f, TextView t) { highlightLabel(w, f, t); }
    public static void applyFieldState(boolean w, int f, TextView t) { highlightLabel(w, f, t); }
    public static void applyFieldStyle(boolean w, int f, TextView t) { highlightLabel(w, f, t); }
    public static void applyFieldValue(boolean w, int f, TextView t) { highlightLabel(w, f, t); }

    // ---- Field order and selections -----------------------------------------------------------

    /**
     * The field shown at position: with partial fields on, the chosen order's entry, else the
     * table's own column order; -1 past the end.
     */
    public static int getFieldType(int[] columns, int[] order, int position) {
        // Example: with fieldsPartial on, order {4, 2} and columns {0, 1, 2}, position 1 gives 2
        // from order; position 2 is past order, so it gives columns[2]=2; position 3 gives -1.
        if (MainFragment2.fieldsPartial && order != null && position < order.length) {
            return order[position];
        }
        return columns != null && position < columns.length ? columns[position] : -1;
    }

    public static int fieldIndex(int[] c, int[] o, int p) { return getFieldType(c, o, p); }
    public static int findFieldIndex(int[] c, int[] o, int p) { return getFieldType(c, o, p); }
    public static int findSlotType(int[] c, int[] o, int p) { return getFieldType(c, o, p); }
    public static int getFieldIndex(int[] c, int[] o, int p) { return getFieldType(c, o, p); }
    public static int resolveFieldIndex(int[] c, int[] o, int p) { return getFieldType(c, o, p); }
    public static int resolveFieldType(int[] c, int[] o, int p) { return getFieldType(c, o, p); }
    public static int visibleFieldAt(int[] c, int[] o, int p) { return getFieldType(c, o, p); }

    /**
     * Whether a saved selection is to be replaced by the list's id column: it is a complete
     * condition with nothing to bind (such as the "main.materiamedica._id=57" a detail screen
     * reads), which the list's own table can't take. A "column=?" filter with its values stays.
     * query is the list query built with it and is not needed for the answer.
     */
    public static boolean isSelectionValid(String selection, String[] selectionArgs, String query) {
        // Example: "main.materiamedica._id=57" gives true, while "name=?" gives false, as do null
        // and "".
        return selection != null && selection.length() > 0 && selection.indexOf('?') < 0;
    }

    public static boolean hasSelection(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean isFilterApplicable(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean isIdSelection(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean isSameSelection(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean isSelectionUsable(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean isStaleSelection(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean isTagMatch(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean isValidSelection(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean matchesSelection(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean needsIdSelection(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean patientMatches(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean selectionInQuery(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean selectionMatches(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean selectionMatchesQuery(String s, String[] a, String q) { return isSelectionValid(s, a, q); }
    public static boolean usesIdSelection(String s, String[] a, String q) { return isSelectionValid(s, a, q); }

    // ---- Database and files -------------------------------------------------------------------

    /** The count a COUNT query gives (the counts of a UNION of them added up); 0 when it fails. */
    public static int countRows(String sql, SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            // If rawQuery throws, cursor stays null, which is why the finally block checks it.
            cursor = database.rawQuery(sql, null);
            int count = 0;
            while (cursor.moveToNext()) count += cursor.getInt(0);
            return count;
        } catch (SQLException e) {
            Log.e(LOG_TAG, "countRows: " + e.getLocalizedMessage());
            return 0;
        } finally {
            // Closing in finally frees the cursor on both success and error.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static int countRecords(String sql, SQLiteDatabase database) { return countRows(sql, database); }

    /** Copies a directory tree file by file. */
    public static void copyDirectory(File source, File target) throws IOException {
        if (source.isDirectory()) {
            // mkdirs also creates missing parents; failing to create the target stops the copy
            // with an IOException.
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("Cannot create " + target);
            }
            // list returns null when source can't be read, and then nothing is copied for that
            // directory.
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(source, child), new File(target, child));
                }
            }
        } else {
            // FileOutputStream replaces an existing target file, and both streams close even if a
            // read or write throws.
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at end of file, which ends the loop.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
        }
    }

    /** Deletes a file or a directory tree. */
    public static void deleteDirectory(File file) {
        // listFiles returns null for a plain file, which ends the recursion. Children are deleted
        // first because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        // The boolean result of delete is not checked, so this returns normally whether or not the
        // file was removed.
        file.delete();
    }
}
