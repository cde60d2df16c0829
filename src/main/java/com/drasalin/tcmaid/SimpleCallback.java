/*
 * Declares three methods: prepare, release and a boolean isReady check.
 */
package com.drasalin.tcmaid;

public interface SimpleCallback {
    void prepare();

    void release();

    boolean isReady();
}
