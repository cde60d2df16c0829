/*
 * Checked exception that holds only an optional detail message, with no cause.
 */
package com.drasalin.tcmaid.exceptions;

public class LookupException extends Exception {
    public LookupException() { super(); }
    public LookupException(String message) { super(message); }
}
