package com.drasalin.tcmaid.subclass;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps one CompoundButton at a time checked; v must be a CompoundButton.
 */
public abstract class ExclusiveCheckListener implements View.OnClickListener
{
    /**
     * Static, so one selection is shared by every instance and subclass.
     */
    private static CompoundButton selectedButton;

    @Override public void onClick(View v) {

        // Nothing to do if the selected button was clicked and is still checked
        final CompoundButton button = (CompoundButton) v;

        if (button != selectedButton || !button.isChecked()) {

            // Check the new button...
            button.setChecked(true);

            // Uncheck the previous button...
            if (selectedButton != null && selectedButton != button)
                selectedButton.setChecked(false);

            selectedButton = button;
        }
    }

}
