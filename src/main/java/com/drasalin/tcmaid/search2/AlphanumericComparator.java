/*
 * Sorts DictionaryItem objects by prefix followed by suffix, in natural order. Each string is
 * split into alternating runs of digits and non-digits, and the runs at the same position are
 * compared in pairs. A pair of digit runs compares by numeric value; any other pair compares with
 * String.compareTo. The first unequal pair decides the order.
 */
package com.drasalin.tcmaid.search2;

import com.drasalin.tcmaid.database.DictionaryItem;

import java.util.Comparator;

class AlphanumericComparator implements Comparator {

    final LinearPointsFragment fragment;
    AlphanumericComparator(LinearPointsFragment linearPointsFragment) {
        fragment = linearPointsFragment;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator accepts only DictionaryItem arguments; any other object makes these
        // casts throw ClassCastException.
        return compareItems((DictionaryItem) o1, (DictionaryItem) o2);
    }

    public int compareItems(DictionaryItem o1, DictionaryItem o2) {
        String s1 = o1.getPrefix() + o1.getSuffix();
        String s2 = o2.getPrefix() + o2.getSuffix();

        if (s1 == null || s2 == null) {
            return 0;
        }

        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();

        while (thisMarker < s1Length && thatMarker < s2Length) {
            char thisChar = s1.charAt(thisMarker);
            char thatChar = s2.charAt(thatMarker);

            // Chunk buffers span the whole string; unused slots stay '\0'
            char[] thisBuffer = new char[s1Length];
            char[] thatBuffer = new char[s2Length];

            // Collect a run of digits or of non-digits from the first string
            int index = 0;
            // A run ends at the end of the string or at the first character whose digit-ness
            // differs from the run's first character. The marker is left on that character for the
            // next pass.
            while (true) {
                thisBuffer[index++] = thisChar;
                if (++thisMarker >= s1Length) {
                    break;
                }
                thisChar = s1.charAt(thisMarker);
                if (Character.isDigit(thisChar) != Character.isDigit(thisBuffer[0])) {
                    break;
                }
            }

            int thisLength = index;

            // Same for the second string
            index = 0;
            while (true) {
                thatBuffer[index++] = thatChar;
                if (++thatMarker >= s2Length) {
                    break;
                }
                thatChar = s2.charAt(thatMarker);
                if (Character.isDigit(thatChar) != Character.isDigit(thatBuffer[0])) {
                    break;
                }
            }

            // Only the filled slots form the chunk, so unused '\0' slots are left out.
            String thisChunk = new String(thisBuffer, 0, thisLength);
            String thatChunk = new String(thatBuffer, 0, index);

            // If both chunks contain numeric characters, sort them numerically
            int result;
            // For "A10" against "A9", the runs "A" and "A" tie, then 10 and 9 are compared as
            // numbers, so "A10" sorts after "A9". A plain string comparison would put "A10" first.
            // A digit run outside int range makes parseInt throw NumberFormatException.
            if (Character.isDigit(thisBuffer[0]) && Character.isDigit(thatBuffer[0])) {
                result = Integer.valueOf(Integer.parseInt(thisChunk.trim()))
                        .compareTo(Integer.valueOf(Integer.parseInt(thatChunk.trim())));
            } else {
                result = thisChunk.compareTo(thatChunk);
            }

            if (result != 0) {
                return result;
            }
        }

        // Reached when one string runs out while every pair so far was equal. "A1" against "A1B"
        // gives 2 - 3 = -1. Runs with equal values but different text, such as "01" and "1", also
        // end up here, so "A01" sorts after "A1".
        return s1Length - s2Length;
    }
}
