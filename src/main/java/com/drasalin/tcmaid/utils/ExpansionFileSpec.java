package com.drasalin.tcmaid.utils;

/**
 * One APK expansion file the app needs: main or patch, the version code in its name and the exact
 * size in bytes it must have.
 */
class ExpansionFileSpec {
    final boolean isMain;
    final int versionCode;
    final long fileSize;

    ExpansionFileSpec(boolean isMain, int versionCode, long fileSize) {
        this.isMain = isMain;
        this.versionCode = versionCode;
        this.fileSize = fileSize;
    }
}
