package com.drasalin.tcmaid.d;

/**
 * One text row of the side menu: the label shown by TcmAidListAdapter and read back by
 * ItemClickListener.
 */
public class StringHolder {
    private final String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return value;
    }
}
