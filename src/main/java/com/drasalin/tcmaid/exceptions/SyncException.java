/*
 * Checked exception that holds only an optional detail message, with no cause.
 */
package com.drasalin.tcmaid.exceptions;

public class SyncException extends Exception {
    public SyncException() { super(); }
    public SyncException(String message) { super(message); }
}
