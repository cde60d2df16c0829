/*
 * Click handler for the tongue chooser button: after the base ExclusiveCheckListener handles the
 * click, it makes tongue the only selected button of eight and loads the tongue spinner.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ExclusiveCheckListener;

//Exclusive selection into base class ExclusiveCheckListener
class ChooserButtonBClickListener extends ExclusiveCheckListener {
    final SelectQuizFragment owner;

    ChooserButtonBClickListener(final SelectQuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        //Ensure only one is active at all times
        super.onClick(view);

        // Every chooser button is set explicitly, tongue true and the other seven false, so no
        // earlier selection remains.
        owner.auricularButton.setSelected(false);
        owner.diagnosisButton.setSelected(false);
        owner.herbsButton.setSelected(false);
        owner.formulasButton.setSelected(false);
        owner.pointsButton.setSelected(false);
        owner.pulseButton.setSelected(false);
        owner.tongueButton.setSelected(true);
        owner.studyHallButton.setSelected(false);

        // The checked state picks the background (chooser_button_bg if checked, the white one if
        // not) and tells loadTongueSpinner whether to load.
        owner.tongueButton.setBackgroundResource(owner.tongueButton.isChecked()?R.drawable.chooser_button_bg:R.drawable.chooser_button_bg_white);
        owner.loadTongueSpinner(owner.tongueButton.isChecked());
    }
}
