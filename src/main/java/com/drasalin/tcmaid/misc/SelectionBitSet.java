package com.drasalin.tcmaid.misc;

import java.util.BitSet;

/**
 * The checked rows of a selection list, one bit per record id (the id shown in a row's text0).
 * Built from, and saved as, a long[] of 64-bit words, as BitSet.valueOf and toLongArray do.
 */
public class SelectionBitSet extends BitSet {

    public SelectionBitSet(long[] words) {
        super(words.length * 64);
        or(BitSet.valueOf(words));
    }

    /** The number of checked ids. */
    public int count() {
        return cardinality();
    }

    public boolean isSet(int id) {
        return get(id);
    }

    public void setBit(int id, boolean checked) {
        set(id, checked);
    }
}
