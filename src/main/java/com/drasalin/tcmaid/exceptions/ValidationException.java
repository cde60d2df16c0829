/*
 * Checked exception that holds only an optional detail message, with no cause.
 */
package com.drasalin.tcmaid.exceptions;

public class ValidationException extends Exception {
    public ValidationException() { super(); }
    public ValidationException(String message) { super(message); }
}
