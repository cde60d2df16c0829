package com.drasalin.tcmaid;

import java.util.ArrayList;

/**
 * The shared state of MainFragment2 under the name the settings, reader and Tung screens use, with
 * the members only they need. The static fields it inherits are MainFragment2's own.
 */
public final class Globals extends MainFragment2 {
    public static int activeListId;
    public static boolean backNavigation;
    public static int defaultSearchColumns;
    public static boolean defaultWordMatch;
    public static boolean hideRefresh;
    public static String httpRoot;
    public static boolean isWlanOn;
    public static org.eclipse.jetty.server.Server jettyServer;
    public static int languageMode;
    public static boolean listRequested;
    public static int navigationMode;
    public static String navigationTitle;
    public static boolean pendingSearch;
    public static boolean readerEditMode;
    public static int searchColumns;
    public static ArrayList<Integer> searchLibraries = new ArrayList<>();
    public static boolean searchResultsReady;
    public static boolean searchSecondLibrary;
    public static boolean searchThirdLibrary;
    public static int sixStageIndex;
    public static ArrayList<Integer> sixStageList;
    public static int tungIndex;
    public static String tungSearchQuery;
    public static String[] tungSelectionArgs;
    public static boolean useDisplayMode;
    public static boolean wlanServerRunning;
    public static boolean wordMatch;

    public static void resetSearch() {}
}
