/*
 * Receives the result of a favorite name dialog: save, delete or cancel.
 */
package com.drasalin.tcmaid.dialogs2;

public interface FavoriteCallback {
    public void onSave(String name, int index);
    public void onDelete(String name);
    public void onCancel();
    
}
