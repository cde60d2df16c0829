/*
 * Handles the colour picker dialog's buttons by reporting a colour to the dialog's ColorListener,
 * or by closing the dialog without reporting one.
 */
package com.drasalin.tcmaid.draw;

import android.content.DialogInterface;
import android.graphics.Color;

class DialogClickListener implements android.content.DialogInterface.OnClickListener
{
    final HSVColorPickerDialog dialog;

    DialogClickListener(HSVColorPickerDialog dialog)
    {
        this.dialog = dialog;
    }

    // Handle Dialog onClick functionality
    @Override
    public void onClick(DialogInterface editTextProps, int whatwasclicked) {

        switch (whatwasclicked)
        {
            // The neutral choice dismisses the dialog first and then reports plain white, whatever
            // was picked.
            case DialogInterface.BUTTON_NEUTRAL:
                editTextProps.dismiss();
                dialog.colorListener.onColorChanged(Color.WHITE);
                return;

            // Cancel closes the dialog without calling the listener, so the caller keeps its old
            // colour.
            case android.content.DialogInterface.BUTTON_NEGATIVE:
                editTextProps.dismiss();
                return;

            case android.content.DialogInterface.BUTTON_POSITIVE:
                // OK reports dialog.color, which PreviewColorListener keeps in step with the wheel
                // and the slider.
                dialog.colorListener.onColorChanged(dialog.color);
                return;

            default:
                break;
        }
    }
}
