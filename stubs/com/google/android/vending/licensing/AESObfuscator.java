// Stand-in for AESObfuscator of the Play licensing library (LVL), which no registry serves. The
// stand-in policy stores nothing, so nothing is obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
