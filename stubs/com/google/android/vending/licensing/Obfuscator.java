// Stand-in for Obfuscator of the Play licensing library (LVL), which no registry serves.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
