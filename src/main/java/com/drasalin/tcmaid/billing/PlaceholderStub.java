/*
 * Declares an empty package-private class with no members.
 */
package com.drasalin.tcmaid.billing;

class PlaceholderStub {
};
