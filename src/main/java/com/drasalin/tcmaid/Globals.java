package com.drasalin.tcmaid;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Shared static state of the list screens that keep their own copy of the search and selection.
 */
public class Globals {

    public static int activeListId;
    public static boolean advancedSearch;
    public static boolean backNavigation;
    public static String cachedAppPath;
    public static String caseTitle;
    public static boolean compareMode;
    public static String compareTitle;
    public static String currentHerbName;
    public static int currentRecordId;
    public static String currentTitle;
    public static boolean dedupeJoin;
    public static int defaultSearchColumns;
    public static boolean defaultWordMatch;
    public static String detailSelection;
    public static String dialogText;
    public static String diseaseCause;
    public static String diseaseName;
    public static boolean editMode;
    public static boolean fieldsPartial;
    public static boolean fieldsVisible;
    public static boolean filterFormula;
    public static boolean filterPoints;
    public static boolean firstRun;
    public static String formulaName;
    public static String formulaSource;
    public static boolean hasCompareData;
    public static boolean hideRefresh;
    public static boolean hideShoppingCart;
    public static String httpRoot;
    public static boolean isDataReady;
    public static boolean isLargeScreen;
    public static boolean isSearching;
    public static boolean isWlanOn;
    public static org.eclipse.jetty.server.Server jettyServer;
    public static int languageMode;
    public static int lastOffset;
    public static int lastPosition;
    public static int lastRequestCode;
    public static int listOffset;
    public static boolean listRequested;
    public static boolean lockOrientation;
    public static int navigationMode;
    public static LinkedList<String> navigationStack;
    public static String navigationTitle;
    public static boolean networkReadyQ;
    public static boolean pendingRefresh;
    public static boolean pendingSearch;
    public static String pointsText;
    public static boolean readerEditMode;
    public static boolean restartRequired;
    public static int searchColumns;
    public static boolean searchDone;
    public static boolean searchInProgress;
    public static String searchLabel;
    public static ArrayList<Integer> searchLibraries;
    public static String searchPhrase;
    public static boolean searchResultsReady;
    public static int searchScope;
    public static boolean searchSecondLibrary;
    public static ArrayList<String> searchTerms;
    public static String searchText;
    public static boolean searchThirdLibrary;
    public static String searchTitle;
    public static int selectionCount;
    public static int sixStageIndex;
    public static ArrayList<Integer> sixStageList;
    public static boolean skipSave;
    public static String tagName;
    public static String tagValueA;
    public static LinkedList<String> titleStack;
    public static boolean trialExpired;
    public static int tungId;
    public static ArrayList<Integer> tungIds;
    public static int tungIndex;
    public static int tungPosition;
    public static String tungQuery;
    public static String tungSearchQuery;
    public static String tungSelection;
    public static String tungSelectionArgs;
    public static String unionSelection;
    public static boolean useDisplayMode;
    public static String whereFilter;
    public static boolean wlanServerRunning;
    public static boolean wordMatch;

    public static Object buildSearchClause(Object p0, String p1, boolean p2, String p3) { return null; }
    public static Object buildSelectColumns(String[] p0, String p1) { return null; }
    public static void buildSelection(Object p0, Object p1, Object p2, Object p3, android.database.sqlite.SQLiteDatabase p4) {}
    public static String buildWhereClause(Object p0, String[] p1, Object p2, boolean p3, boolean p4) { return null; }
    public static String currentTitle() { return null; }
    public static String peekPath() { return null; }
    public static void resetSearch() {}
    public static int search() { return 0; }
}
