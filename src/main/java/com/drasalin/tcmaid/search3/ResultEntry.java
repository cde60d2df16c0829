package com.drasalin.tcmaid.search3;

/*
 *  Immutable list entry with two strings and two integers.
 */
public final class ResultEntry extends ListItem {
    public final String label;
    public final String key;
    public final int priority;
    public final int order;

    /**
     * Fields are assigned once and never reassigned. The strings are kept as given, null included.
     */
    public ResultEntry(String label, String key, int priority, int order) {
        this.label = label;
        this.key = key;
        this.priority = priority;
        this.order = order;
    }
}
