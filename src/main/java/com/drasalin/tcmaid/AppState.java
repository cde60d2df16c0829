package com.drasalin.tcmaid;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Shared static state of the screens that keep their own title stack.
 */
public class AppState {

    public static boolean emailSending;
    public static int hashFlags;
    public static boolean orientationLocked;
    public static boolean restartRequired;
    public static String screenTitle;
    public static boolean searchInProgress;
    public static String searchText;
    public static LinkedList<String> titleStack;
    public static int txProtocolId;
    public static ArrayList<Integer> txProtocolIds;
    public static int txProtocolPosition;
    public static String txProtocolQuery;
    public static boolean txProtocolReturning;
    public static String txProtocolSelection;
    public static String txProtocolSelectionArgs;
    public static int txProtocolState;

    public static String currentTitle() { return null; }
}
