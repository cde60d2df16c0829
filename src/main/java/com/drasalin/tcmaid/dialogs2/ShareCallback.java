/*
 * Receives keyword, password and the grab-or-post choice from the share dialog.
 */
package com.drasalin.tcmaid.dialogs2;

public interface ShareCallback {
    public void onShare(String keyword, String password, boolean grabbing);
    
}
