package com.drasalin.tcmaid.search3;

/**
 * ListItem that holds a text.
 */
public final class TextItem extends ListItem {

    public final String text;

    /**
     * text is fixed at construction and can never be reassigned.
     */
    public TextItem(String text) {
        this.text = text;
    }
}
