/*
 * Checked exception that holds only an optional detail message, with no cause.
 */
package com.drasalin.tcmaid.exceptions;

public class ConfigException extends Exception {
    public ConfigException() { super(); }
    public ConfigException(String message) { super(message); }
}
