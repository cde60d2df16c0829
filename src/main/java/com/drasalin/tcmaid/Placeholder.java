/*
 * Declares an empty final class with no members or behavior.
 */
package com.drasalin.tcmaid;

public final class Placeholder
{
}
