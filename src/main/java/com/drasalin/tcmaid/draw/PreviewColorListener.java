/*
 * Takes the slider's full colour, stores it as the dialog's chosen colour for OK and paints the
 * preview swatch.
 */
package com.drasalin.tcmaid.draw;

class PreviewColorListener implements ColorListener
{
    final HSVColorPickerDialog dialog;

    PreviewColorListener(HSVColorPickerDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onColorChanged(Integer color)
    {
        dialog.color = color;
        dialog.preview.setBackgroundColor(color);
    }
}
