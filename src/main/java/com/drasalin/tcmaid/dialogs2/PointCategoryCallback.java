/*
 * Receives category dialog results; onSave returns whether the entry was accepted.
 */
package com.drasalin.tcmaid.dialogs2;

public interface PointCategoryCallback {
    public boolean onSave(String category, String description, String points);
    public void onDelete(String category);
}
