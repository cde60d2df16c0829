package com.drasalin.tcmaid.misc;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Static helpers and flags shared by the screens: bitmap and view clean-up, search text checks,
 * orientation and saved-state helpers.
 */
public class AppUtils {

    public static int AMOUNT_MAX;
    public static boolean DEBUG;
    public static boolean DEBUG_INSERT;
    public static int IGNORED_ENTRY;
    public static String NEW_AURICULAR_LIST;
    public static String NEW_DIAGNOSIS_LIST;
    public static String NEW_FORMULA_LIST;
    public static String NEW_HERB_LIST;
    public static int NEW_LIST_PREFIX;
    public static String NEW_POINT_LIST;
    public static Integer NEW_RECORD_ID;
    public static int NEW_SCALP_ID;
    public static String NEW_TUNG_LIST;
    public static Integer NOT_FOUND;
    public static String NOT_USED;
    public static Integer NO_CATEGORY_ID;
    public static String NO_LIST;
    public static Integer NO_TAB;
    public static String SPINNER_PROMPT;
    public static String TAB_AURICULAR;
    public static String TAB_DIAGNOSIS;
    public static String TAB_FORMULAS;
    public static String TAB_HERBS;
    public static String TAB_POINTS;
    public static String TAB_TUNG;
    public static String[] areaNames;
    public static boolean autoProcessSelection;
    public static boolean clearOnResume;
    public static String clearedFirstSlot;
    public static String clearedSecondSlot;
    public static String clearedThirdSlot;
    public static com.drasalin.tcmaid.FragmentBaseClass currentActivity;
    public static int currentCategory;
    public static int currentCategoryId;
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
    public static int defaultId;
    public static int defaultIndex;
    public static Integer defaultPointId;
    public static boolean detailLogging;
    public static boolean detailedLogging;
    public static String[] diseaseNames;
    public static int favoriteSlotFiveIcon;
    public static int favoriteSlotFourIcon;
    public static int favoriteSlotTwoIcon;
    public static boolean imagesEnabled;
    /** In-app purchases exist on the Android (Play) version, the one built here. */
    public static boolean inAppPurchaseAvailable = true;
    public static boolean inAppPurchasesEnabled = true;
    public static int invalidId;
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
    public static int maxAmount;
    public static Integer newRecordId;
    public static int newRecordIndex;
    public static int newRecordMarker;
    public static int notFound;
    public static int notFoundId;
    public static int notFoundValue;
    public static int orientationDefault;
    public static boolean presetLogging;
    public static String[] quizAreaNames;
    public static int referenceCount;
    public static boolean refreshOnResume;
    public static boolean refreshOnReturn;
    public static boolean reloadOnResume;
    public static boolean reloadOnReturn;
    public static boolean reloadSelectionOnResume;
    public static boolean reopenFlag;
    public static boolean reopenRequested;
    public static boolean reprocessSelection;
    public static boolean reselectOnResume;
    public static String[] reservedNames;
    public static boolean resetOnResume;
    public static boolean resetRequested;
    public static boolean resetSelectionRequested;
    public static boolean restoreEnabled;
    public static boolean restoreFromSearch;
    public static boolean restoreOnResume;
    public static boolean restoreRequested;
    public static boolean restoreSelectionEnabled;
    public static boolean restoreSelectionOnResume;
    public static boolean restoreSelections;
    public static boolean resumeRefreshEnabled;
    public static int searchScope;
    public static String searchString;
    public static boolean selectionStackEnabled;
    public static boolean traceEnabled;
    public static boolean traceLogging;
    public static boolean trackSelections;
    public static boolean trackingEnabled;
    public static boolean useSelectionStack;
    public static boolean verboseLog;
    public static boolean verboseLogging;
    public static boolean verboseNutritionLogging;
    public static boolean verboseResume;
    public static boolean verboseTrace;

    public static void applyBundleFlag(android.os.Bundle p0, int p1) {}
    public static void applyBundleFlags(android.os.Bundle p0, int p1) {}
    public static void applyField(boolean p0, int p1, Object p2) {}
    public static void applyFieldColor(boolean p0, int p1, android.text.Editable p2, int p3) {}
    public static void applyFieldFlag(boolean p0, int p1, Object p2) {}
    public static void applyFieldState(boolean p0, int p1, Object p2) {}
    public static void applyFieldStyle(boolean p0, int p1, Object p2) {}
    public static void applyFieldValue(boolean p0, int p1, Object p2) {}
    public static void applyFlags(android.os.Bundle p0, int p1) {}
    public static void applyHighlight(boolean p0, int p1, android.text.Editable p2) {}
    public static void applySavedState(android.os.Bundle p0, int p1) {}
    public static void applyScreenFlag(android.os.Bundle p0, int p1) {}
    public static android.graphics.Bitmap bitmapFromName(android.content.Context p0, String p1) { return null; }
    public static android.graphics.Bitmap bitmapFromPath(String p0) { return null; }
    public static int bundleSize(android.os.Bundle p0) { return 0; }
    public static void checkBundle(android.os.Bundle p0, int p1) {}
    public static void checkBundleState(android.os.Bundle p0, int p1) {}
    public static void checkSavedState(android.os.Bundle p0, int p1) {}
    public static void checkSelectionArguments(android.os.Bundle p0, int p1) {}
    public static void checkStateFlag(android.os.Bundle p0, int p1) {}
    public static String cleanSearchPhrase(String p0) { return null; }
    public static String cleanSearchString(String p0) { return null; }
    public static String cleanSearchText(String p0) { return null; }
    public static void cleanUpView(android.view.View p0) {}
    public static void cleanUpViews(android.view.View p0) {}
    public static void cleanupView(android.view.View p0) {}
    public static void clearImageView(android.widget.ImageView p0) {}
    public static void clearViews(android.view.View p0) {}
    public static android.graphics.Point computeBounds(int p0, int p1) { return null; }
    public static android.graphics.Point computeImageBounds(int p0, int p1) { return null; }
    public static android.graphics.Point computeImageSize(int p0, int p1) { return null; }
    public static android.graphics.Point computeMaxSize(int p0, int p1) { return null; }
    public static boolean containsDisallowedChars(String p0) { return false; }
    public static boolean containsForbiddenChars() { return false; }
    public static boolean containsInvalidChars(String p0) { return false; }
    public static void copyDirectory(java.io.File p0, java.io.File p1) {}
    public static int countRecords(String p0, android.database.sqlite.SQLiteDatabase p1) { return 0; }
    public static int countRows(String p0, Object p1) { return 0; }
    public static android.graphics.drawable.BitmapDrawable createBitmapDrawable(android.content.res.Resources p0, android.graphics.Bitmap p1, String p2, int p3, android.view.Window p4) { return null; }
    public static android.graphics.drawable.BitmapDrawable createDrawable(android.content.res.Resources p0, android.graphics.Bitmap p1, String p2, int p3, android.view.Window p4) { return null; }
    public static android.graphics.drawable.BitmapDrawable createScaledDrawable(android.content.res.Resources p0, android.graphics.Bitmap p1, String p2, int p3, android.view.Window p4) { return null; }
    public static android.graphics.Bitmap decodeBase64Image(String p0) { return null; }
    public static android.graphics.Bitmap decodeBitmap(java.io.InputStream p0) { return null; }
    public static android.graphics.Bitmap decodeBitmap(android.content.res.Resources p0, int p1) { return null; }
    public static android.graphics.Bitmap decodeFile(String p0) { return null; }
    public static android.graphics.Bitmap decodeResource(android.content.res.Resources p0, int p1) { return null; }
    public static android.graphics.Bitmap decodeResource(android.content.res.Resources p0, int p1, int p2, int p3) { return null; }
    public static android.graphics.Bitmap decodeSampledBitmap(android.content.res.Resources p0, int p1, int p2, int p3) { return null; }
    public static android.graphics.Bitmap decodeSampledResource(android.content.res.Resources p0, int p1, int p2, int p3) { return null; }
    public static android.graphics.Bitmap decodeStream(java.io.InputStream p0) { return null; }
    public static void deleteDirectory(java.io.File p0) {}
    public static String encodeBase64(android.graphics.Bitmap p0) { return null; }
    public static String encodeBitmap(android.graphics.Bitmap p0) { return null; }
    public static String encodeBitmapBase64(android.graphics.Bitmap p0) { return null; }
    public static void ensureBundleVersion(android.os.Bundle p0, int p1) {}
    public static int fieldIndex(Object p0, int[] p1, int p2) { return 0; }
    public static Object findFieldIndex(int[] p0, int[] p1, int p2) { return null; }
    public static Object findImagePath(androidx.fragment.app.FragmentActivity p0, Object p1, String p2) { return null; }
    public static int findSlotType(int[] p0, int[] p1, int p2) { return 0; }
    public static String formatSearchPhrase(String p0) { return null; }
    public static String getAudioFilePath(androidx.fragment.app.FragmentActivity p0, String p1, String p2, int p3, String p4, int p5) { return null; }
    public static String getAudioPath(androidx.fragment.app.FragmentActivity p0, String p1, String p2, int p3, String p4, int p5) { return null; }
    public static int getFieldIndex(int[] p0, int[] p1, int p2) { return 0; }
    public static int getFieldType(Object p0, int[] p1, int p2) { return 0; }
    public static android.graphics.Point getImageBounds(int p0, int p1) { return null; }
    public static String getImagePath(androidx.fragment.app.FragmentActivity p0, String p1, String p2) { return null; }
    public static int getLockedOrientation(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static android.graphics.Point getMaxImageSize(int p0, int p1) { return null; }
    public static int getOrientation(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static int getOrientationLock(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static int getOrientationMode(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static int getOrientationPreference(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static int getOrientationSetting(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static int getPreferredOrientation(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static int getSavedOrientation(Object p0, int p1) { return 0; }
    public static android.graphics.Point getScaledSize(int p0, int p1) { return null; }
    public static int getScreenDensity(android.view.WindowManager p0) { return 0; }
    public static int getScreenMode(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static int getScreenOrientation(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static int getScreenSizeInches(android.view.WindowManager p0) { return 0; }
    public static int getStoredOrientation(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static void handleSavedState(android.os.Bundle p0, int p1) {}
    public static boolean hasDisallowedCharacters() { return false; }
    public static boolean hasIllegalCategoryChars(String p0) { return false; }
    public static boolean hasInvalidCategoryChars(String p0) { return false; }
    public static boolean hasInvalidCharacters(String p0) { return false; }
    public static boolean hasInvalidChars(String p0) { return false; }
    public static boolean hasSelection(String p0, Object p1, Object p2) { return false; }
    public static void highlightLabel(boolean p0, int p1, android.widget.TextView p2) {}
    public static void highlightSearchText(boolean p0, int p1, android.text.Editable p2) {}
    public static void highlightText(boolean p0, int p1, android.text.Editable p2) {}
    public static Object imageFileBase(String p0) { return null; }
    public static Object imageFileName(String p0) { return null; }
    public static void initDisplayMetrics(android.view.WindowManager p0) {}
    public static void initScreenMetrics(android.view.WindowManager p0) {}
    public static boolean isFilterApplicable(String p0, Object p1, Object p2) { return false; }
    public static boolean isIdSelection(String p0, Object p1, Object p2) { return false; }
    public static boolean isImage(android.content.Context p0, android.net.Uri p1) { return false; }
    public static boolean isImageMimeType(android.content.Context p0, android.net.Uri p1) { return false; }
    public static boolean isImageUri(android.content.Context p0, android.net.Uri p1) { return false; }
    public static boolean isSameSelection(String p0, Object p1, Object p2) { return false; }
    public static boolean isSelectionUsable(String p0, Object p1, Object p2) { return false; }
    public static boolean isSelectionValid(String p0, Object p1, Object p2) { return false; }
    public static boolean isStaleSelection(String p0, Object p1, Object p2) { return false; }
    public static boolean isTagMatch(String p0, String[] p1, Object p2) { return false; }
    public static boolean isValidSearch(String p0) { return false; }
    public static boolean isValidSearchPhrase(String p0) { return false; }
    public static boolean isValidSearchString(Object p0) { return false; }
    public static boolean isValidSearchText(String p0) { return false; }
    public static boolean isValidSelection(String p0, String[] p1, Object p2) { return false; }
    public static android.graphics.Bitmap loadBitmap(Object p0) { return null; }
    public static android.graphics.Bitmap loadBitmap(android.app.Activity p0, String p1, String p2) { return null; }
    public static android.graphics.Bitmap loadBitmapFile(String p0) { return null; }
    public static android.graphics.Bitmap loadBitmapForName(android.content.Context p0, String p1) { return null; }
    public static android.graphics.Bitmap loadBitmapFromPath(String p0) { return null; }
    public static android.graphics.Bitmap loadFoodImage(androidx.fragment.app.FragmentActivity p0, Object p1, String p2) { return null; }
    public static android.graphics.Bitmap loadImage(Object p0, Object p1, String p2) { return null; }
    public static android.graphics.Bitmap loadImageFile(String p0) { return null; }
    public static android.graphics.Bitmap loadImageFromAssets(android.content.Context p0, Object p1, String p2) { return null; }
    public static android.graphics.Bitmap loadPointImage(androidx.fragment.app.FragmentActivity p0, String p1, String p2) { return null; }
    public static int lockOrientation(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static int lockedOrientation(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static void logBundle(android.os.Bundle p0, int p1) {}
    public static boolean matchesSelection(String p0, Object p1, Object p2) { return false; }
    public static boolean needsIdSelection(String p0, String[] p1, Object p2) { return false; }
    public static String normalizeSearch(String p0) { return null; }
    public static String normalizeSearchPhrase(String p0) { return null; }
    public static String normalizeSearchText(String p0) { return null; }
    public static boolean patientMatches(String p0, String[] p1, Object p2) { return false; }
    public static String prepareSearchText(String p0) { return null; }
    public static void putStateFlag(android.os.Bundle p0, int p1) {}
    public static int readOrientation(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static int readOrientationPref(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static void readSelectionState(android.os.Bundle p0, int p1) {}
    public static void recycleBitmap(android.graphics.Bitmap p0) {}
    public static void recycleImage(android.widget.ImageView p0) {}
    public static void recycleImageView(android.widget.ImageView p0) {}
    public static void recycleView(Object p0) {}
    public static void recycleViewTree(android.view.View p0) {}
    public static void recycleViews(android.view.View p0) {}
    public static void releaseBitmap(android.graphics.Bitmap p0) {}
    public static void releaseImage(android.widget.ImageView p0) {}
    public static void releaseImageView(android.widget.ImageView p0) {}
    public static void releaseView(Object p0) {}
    public static void releaseViewDrawables(android.view.View p0) {}
    public static void releaseViewResources(android.view.View p0) {}
    public static void releaseViews(android.view.View p0) {}
    public static String resolveAudioPath(androidx.fragment.app.FragmentActivity p0, String p1, String p2, int p3, String p4, int p5) { return null; }
    public static int resolveFieldIndex(int[] p0, int[] p1, int p2) { return 0; }
    public static Object resolveFieldType(int[] p0, int[] p1, int p2) { return null; }
    public static int resolveOrientation(androidx.fragment.app.FragmentActivity p0, int p1) { return 0; }
    public static void restoreBundleState(android.os.Bundle p0, int p1) {}
    public static void restoreFromBundle(android.os.Bundle p0, int p1) {}
    public static void restoreInstanceState(android.os.Bundle p0, int p1) {}
    public static void restoreOrientation(android.os.Bundle p0, int p1) {}
    public static void restoreSavedState(android.os.Bundle p0, int p1) {}
    public static void restoreSelection(android.os.Bundle p0, int p1) {}
    public static void restoreSelectionArguments(android.os.Bundle p0, int p1) {}
    public static void restoreSharedState(android.os.Bundle p0, int p1) {}
    public static void restoreState(android.os.Bundle p0, int p1) {}
    public static void restoreSystemStates(android.os.Bundle p0, int p1) {}
    public static void restoreTempParams(android.os.Bundle p0, int p1) {}
    public static Object safeFileName(String p0) { return null; }
    public static String sanitize(String p0) { return null; }
    public static Object sanitizeFileName(String p0) { return null; }
    public static String sanitizeSearch(String p0) { return null; }
    public static String sanitizeSearchText(String p0) { return null; }
    public static void saveInstanceState(android.os.Bundle p0, int p1) {}
    public static void saveSelection(android.os.Bundle p0, int p1) {}
    public static void saveState(android.os.Bundle p0, int p1) {}
    public static android.graphics.drawable.BitmapDrawable scaleBitmap(android.content.res.Resources p0, android.graphics.Bitmap p1, String p2, int p3, android.view.Window p4) { return null; }
    public static android.graphics.drawable.BitmapDrawable scaleBitmapDrawable(android.content.res.Resources p0, android.graphics.Bitmap p1, String p2, int p3, android.view.Window p4) { return null; }
    public static android.graphics.drawable.BitmapDrawable scaleBitmapToScreen(android.content.res.Resources p0, android.graphics.Bitmap p1, String p2, int p3, android.view.Window p4) { return null; }
    public static android.graphics.drawable.BitmapDrawable scaleDrawable(android.content.res.Resources p0, android.graphics.Bitmap p1, String p2, int p3, android.view.Window p4) { return null; }
    public static android.graphics.drawable.BitmapDrawable scaleToDrawable(android.content.res.Resources p0, android.graphics.Bitmap p1, String p2, Object p3, android.view.Window p4) { return null; }
    public static android.graphics.Point scaledDimensions(int p0, int p1) { return null; }
    public static android.graphics.drawable.BitmapDrawable scaledDrawable(android.content.res.Resources p0, android.graphics.Bitmap p1, String p2, int p3, android.view.Window p4) { return null; }
    public static int screenSizeInches(android.view.WindowManager p0) { return 0; }
    public static boolean selectionInQuery(String p0, String[] p1, Object p2) { return false; }
    public static boolean selectionMatches(Object p0, Object p1, Object p2) { return false; }
    public static boolean selectionMatchesQuery(String p0, Object p1, Object p2) { return false; }
    public static void setFlags(android.os.Bundle p0, int p1) {}
    public static void setFragmentState(android.os.Bundle p0, int p1) {}
    public static void storeFlags(android.os.Bundle p0, int p1) {}
    public static String toBase64(android.graphics.Bitmap p0) { return null; }
    public static Object toFileName(String p0) { return null; }
    public static Object toImageFileName(String p0) { return null; }
    public static String toImageName(String p0) { return null; }
    public static void unbindDrawables(android.view.View p0) {}
    public static void unbindView(Object p0) {}
    public static void unbindViews(android.view.View p0) {}
    public static boolean usesIdSelection(String p0, String[] p1, Object p2) { return false; }
    public static void validateBundle(android.os.Bundle p0, int p1) {}
    public static void verifyBundle(android.os.Bundle p0, int p1) {}
    public static Object visibleFieldAt(int[] p0, int[] p1, int p2) { return null; }
}
