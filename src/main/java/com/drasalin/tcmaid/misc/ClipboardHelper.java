/*
 * Reads and writes plain text on the Android clipboard for context menus. From Honeycomb on it
 * uses the ClipData-based android.content.ClipboardManager, and before that the older
 * android.text.ClipboardManager. One method adds a Paste item only when the clipboard holds
 * non-empty text, one writes a string, and one reads the first clip item's text. Each call fetches
 * the manager from the given Context using the given service name, and the class keeps no state
 * between calls.
 */
package com.drasalin.tcmaid.misc;

import android.content.ClipData;
import android.content.Context;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

public class ClipboardHelper {
    /**
     * Adds the Paste item with the caller's id only when the clipboard's first item has non-empty
     * text, so the menu never offers a paste that would insert nothing.
     */
    @SuppressWarnings("deprecation")
    public void addPasteMenuItem(ContextMenu menu, int id, String serviceName, Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // serviceName is passed to getSystemService, so the cast only works when it names
            // the clipboard service.
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(serviceName);
            // getPrimaryClip can return null when nothing has been copied, so the null and
            // item-count checks must come before getItemAt(0).
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item item = clip.getItemAt(0);
                if (item != null) {
                    try {
                        // A clip item holding a URI or Intent has null text, so this line throws;
                        // the catch below logs it and no Paste item is added.
                        if (item.getText().toString().length() > 0) {
                            menu.add(Menu.NONE, id, Menu.NONE, "Paste");
                        }
                    } catch (Exception e) {
                        Log.e("CopyPaste", e.getLocalizedMessage());
                    }
                }
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(serviceName);
            if (clipboard.hasText()) {
                if (clipboard.getText().toString().length() > 0) {
                    menu.add(Menu.NONE, id, Menu.NONE, "Paste");
                }
            }
        }

    }

    @SuppressWarnings("deprecation")
    public void copyToClipboard(MenuItem item, String data, String serviceName, Context context) {
        // ClipData-based clipboard is available on Honeycomb and above only
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(serviceName);
            // Field Data becomes the clip's label, a user-visible description that is kept apart
            // from the copied text itself.
            clipboard.setPrimaryClip(ClipData.newPlainText("Field Data", data));
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(serviceName);
            clipboard.setText(data);
        }

    }

    @SuppressWarnings("deprecation")
    public String getClipboardText(MenuItem item, int itemId, String serviceName, Context context) {
        // Starts empty so callers get "" rather than null when the clipboard is empty or holds no
        // text.
        String result = "";
        // ClipData-based clipboard is available on Honeycomb and above only
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(serviceName);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item clipItem = clip.getItemAt(0);
                if (clipItem != null) {
                    if (clipItem.getText() != null && clipItem.getText().toString().length() > 0) {
                        result = clipItem.getText().toString();
                    }
                }
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(serviceName);
            // On the older API, getText is read only after hasText confirms there is text.
            if (clipboard.hasText()) {
                if (clipboard.getText().toString().length() > 0) {
                    result = clipboard.getText().toString();
                }
            }
        }
        return result;
    }
}
