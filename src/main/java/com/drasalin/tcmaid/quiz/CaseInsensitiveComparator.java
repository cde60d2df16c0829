/*
 * Raw Comparator that casts both arguments to String and orders them ignoring case, so "apple"
 * sorts before "Banana".
 */
package com.drasalin.tcmaid.quiz;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {
    final SelectQuizFragment owner;

    CaseInsensitiveComparator(final SelectQuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public int compare(Object first, Object second) {
        // A non-String argument throws ClassCastException, and a null throws NullPointerException.
        return compareStrings((String) first, (String) second);
    }

    public int compareStrings(String first, String second) {
        return first.compareToIgnoreCase(second);
    }
}
