package com.drasalin.tcmaid.draw;

/**
 * Callback interface for communicating when a color changes based on user input
 */
public interface ColorListener
{
    /**
     * Boxed Integer. The shown callers pass int values that autobox, never null.
     */
    void onColorChanged(Integer color);
}
