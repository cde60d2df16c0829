/*
 * Declares an empty public class with only a no-argument constructor and no state.
 */
package com.drasalin.tcmaid.misc;

public class UnusedPlaceholder {
    public UnusedPlaceholder() {
    }
}
