package com.drasalin.tcmaid;

import java.util.ArrayList;

/**
 * The shared state of MainFragment2 under the name the auricular, alphabet, scalp and tongue screens
 * use, with the members only they need. The static fields it inherits are MainFragment2's own.
 */
public final class AppGlobals extends MainFragment2 {
    public static String currentDiscipline;
    public static String currentSelection;
    public static String[] currentSelectionArgs;
    public static boolean navigateToSearch;
    public static boolean queryActive;
    public static int queryMode;
    public static String savedSearchText;
    public static boolean scalpListShown;
    public static String[] scalpSelectionArgs;
    public static String scalpSourceQuery;
    public static boolean searchHidden;
    public static ArrayList<String> tongueSources = new ArrayList<>();
    public static ArrayList<String> tongueTypes = new ArrayList<>();

    public static String peekTitle() { return navigationStack.peekFirst(); }
}
