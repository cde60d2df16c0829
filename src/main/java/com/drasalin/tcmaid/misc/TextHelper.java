package com.drasalin.tcmaid.misc;

import android.widget.EditText;

/**
 * Static text helpers shared by the lists, detail screens and query classes: the title-casing of
 * names read from the database, and the input type plus rounded background of the detail fields
 * (the read-only look with R.layout.corners_detailed, the edit look with corners_detailed_add_edit).
 */
public class TextHelper {

    /**
     * Capitalises the first letter of every word and leaves the other letters as they are. A word
     * starts after a space, a line break, "(", "-" or "/". Example: "bai zhu (white)" becomes
     * "Bai Zhu (White)". A null text gives "".
     */
    public static String capitalizeWords(CharSequence text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c) || c == '(' || c == '-' || c == '/';
        }
        return result.toString();
    }

    public static String toTitleCase(String text) {
        return capitalizeWords(text);
    }

    /** List names: title-cased. */
    public static String cleanText(String text) {
        return capitalizeWords(text);
    }

    public static String normalize(String text) {
        return capitalizeWords(text);
    }

    public static String toDisplayText(String text) {
        return capitalizeWords(text);
    }

    public static String toDisplayName(String text) {
        return capitalizeWords(text);
    }

    public static String formatName(String text) {
        return capitalizeWords(text);
    }

    public static String formatTitle(String text) {
        return capitalizeWords(text);
    }

    /** Taste, temperature and interaction names shown in the herb detail: title-cased. */
    public static String quoteFilter(String text) {
        return capitalizeWords(text);
    }

    /** Sets the field's input type and its background resource (the read-only or the edit look). */
    public static void configureFilterField(EditText field, int inputType, int backgroundResId) {
        if (field == null) {
            return;
        }
        field.setInputType(inputType);
        field.setBackgroundResource(backgroundResId);
    }

    public static void applyInputStyle(EditText field, int inputType, int backgroundResId) {
        configureFilterField(field, inputType, backgroundResId);
    }

    public static void applyInputType(EditText field, int inputType, int backgroundResId) {
        configureFilterField(field, inputType, backgroundResId);
    }
}
