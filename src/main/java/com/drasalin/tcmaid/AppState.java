package com.drasalin.tcmaid;


/**
 * The shared state of MainFragment2 under the name the treatment-protocol and e-mail screens use,
 * with the members only they need. The static fields it inherits are MainFragment2's own.
 */
public final class AppState extends MainFragment2 {
    public static boolean emailSending;
    public static int hashFlags;
    public static String txProtocolQuery;
    public static String[] txProtocolSelectionArgs;
    public static int txProtocolState;


}
