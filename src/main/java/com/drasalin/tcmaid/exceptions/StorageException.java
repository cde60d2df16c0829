/*
 * Checked exception that holds only an optional detail message, with no cause.
 */
package com.drasalin.tcmaid.exceptions;

public class StorageException extends Exception {
    public StorageException() { super(); }
    public StorageException(String message) { super(message); }
}
