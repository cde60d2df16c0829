package com.drasalin.tcmaid.quiz;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {
    final SelectQuizFragment owner;

    CaseInsensitiveComparator(final SelectQuizFragment owner) {
        super();
        this.owner = owner;
    }

    /**
     * Both arguments must be non-null Strings. Other types throw ClassCastException, and null
     * throws NullPointerException.
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareStrings((String) obj1, (String) obj2);
    }

    public int compareStrings(String s1, String s2) {
        return s1.compareToIgnoreCase(s2);
    }
}
