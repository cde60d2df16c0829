/*
 * Checked exception that holds only an optional detail message, with no cause.
 */
package com.drasalin.tcmaid.exceptions;

public class NetworkException extends Exception {
    public NetworkException() { super(); }
    public NetworkException(String message) { super(message); }
}
