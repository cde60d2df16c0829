package com.drasalin.tcmaid;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Shared static state of the auricular, alphabet and scalp list screens.
 */
public class AppGlobals {

    public static ArrayList<Integer> auricularIds;
    public static String currentDiscipline;
    public static String currentQuery;
    public static String currentSelection;
    public static String currentSelectionArgs;
    public static String currentTitle;
    public static int filterIndex;
    public static String filterList;
    public static String filterName;
    public static String filterValue;
    public static boolean isDataReady;
    public static String lastQuery;
    public static int lastRequestCode;
    public static boolean lockOrientation;
    public static boolean navigateToSearch;
    public static boolean navigatingBack;
    public static LinkedList<String> navigationStack;
    public static boolean pendingRefresh;
    public static int pointCount;
    public static boolean queryActive;
    public static int queryMode;
    public static boolean rebuildRequired;
    public static boolean restartRequested;
    public static ArrayList<Integer> resultIds;
    public static int savedIndex;
    public static String savedSearchText;
    public static int scalpId;
    public static ArrayList<Integer> scalpIds;
    public static boolean scalpListShown;
    public static int scalpPosition;
    public static String scalpSelection;
    public static String scalpSelectionArgs;
    public static String scalpSourceQuery;
    public static int screenDensity2;
    public static boolean searchHidden;
    public static boolean searchRunning;
    public static String searchText;
    public static String searchTitle;
    public static int selectedId;
    public static int selectedPosition;
    public static LinkedList<String> titleStack;
    public static ArrayList<String> tongueSources;
    public static ArrayList<String> tongueTypes;
    public static boolean useFirstSource;

    public static boolean hasStoragePermission(androidx.fragment.app.FragmentActivity p0) { return false; }
    public static String peekPath() { return null; }
    public static String peekTitle() { return null; }
}
