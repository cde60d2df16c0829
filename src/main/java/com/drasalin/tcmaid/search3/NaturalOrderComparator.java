package com.drasalin.tcmaid.search3;

import com.drasalin.tcmaid.database.DictionaryItem;

import java.util.Comparator;

/**
 * Orders DictionaryItems by prefix plus suffix, comparing digit runs by value and other runs as
 * text, so "A2" sorts before "A10".
 */
class NaturalOrderComparator implements Comparator {
	final PointsListFragment owner;
	NaturalOrderComparator(PointsListFragment owner) {
		this.owner = owner;
	}



	@Override
	public int compare(final Object a, final Object b) {

		// Both arguments must be DictionaryItems; any other type throws ClassCastException.
		return	compareNatural((DictionaryItem) a, (DictionaryItem) b);
	}


	/**
	 * Splits both keys into alternating digit and non-digit runs and compares them pairwise until
	 * one differs.
	 */
	public int compareNatural(DictionaryItem first, DictionaryItem second) {
		final String a = first.getPrefix() + first.getSuffix();

		final String b = second.getPrefix() + second.getSuffix();


		if (b == null || a == null) {
			return 0;
		}
		final int aLength = a.length();
		final int bLength = b.length();
		int indexA = 0;
		int indexB = 0;
		// Stops as soon as either string runs out; any leftover is settled by the length check at
		// the end.
		while ((indexA < aLength) && (indexB < bLength)) {
			char charA = a.charAt(indexA);
			char charB = b.charAt(indexB);
			// Sized to the whole string so any run fits; unused slots stay '\0'.
			final char[] charsA = new char[aLength];
			final char[] charsB = new char[bLength];
			int indexChunkA = 0;
			// Collect the run of characters that are all digits or all non-digits,
			// starting at the current index of each string.
			do {
				charsA[indexChunkA++] = charA;
				indexA++;

				if (indexA < aLength) {
					charA = a.charAt(indexA);
				} else {
					break;
				}
			}

			while (Character.isDigit(charA) == Character.isDigit(charsA[0]));
			int indexChunkB = 0;

			do {
				charsB[indexChunkB++] = charB;
				indexB++;

				if (indexB < bLength) {
					charB = b.charAt(indexB);
				} else {
					break;
				}
			}
			while (Character.isDigit(charB) == Character.isDigit(charsB[0]));
			// Only the filled part of each buffer is taken, so the '\0' padding is left out.
			final String chunkA = new String(charsA, 0, indexChunkA);
			final String chunkB = new String(charsB, 0, indexChunkB);
			int result;

			// If both chunks contain numeric characters, sort them numerically.
			if (Character.isDigit(charsA[0]) && Character.isDigit(charsB[0])) {
				// A digit run longer than int range makes parseInt throw NumberFormatException.
				Integer integerA = new Integer(Integer.parseInt(chunkA.trim()));
				Integer integerB = new Integer(Integer.parseInt(chunkB.trim()));
				result = integerA.compareTo(integerB);
			} else {
				// A digit run against a non-digit run also falls here and is compared as text.
				result = chunkA.compareTo(chunkB);
			}

			if (result != 0) {
				return result;
			}
		}
		// All compared runs were equal, so the shorter key sorts first, e.g. "A1" (length 2)
		// before "A01" (length 3), since 1 equals 1 numerically.
		return aLength - bLength;
	}

}
