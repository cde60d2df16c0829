/*
 * Passes each wheel colour to the value slider with the flag set, so the slider keeps its current
 * brightness.
 */
package com.drasalin.tcmaid.draw;

class SliderColorListener implements ColorListener
{
    final HSVColorPickerDialog dialog;

    SliderColorListener(HSVColorPickerDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onColorChanged(Integer color)
    {
        dialog.valueSlider.setColor(color, true);
    }
}
