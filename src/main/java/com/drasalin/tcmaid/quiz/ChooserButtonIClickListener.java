/*
 * Click handler for the study hall chooser button: after the base ExclusiveCheckListener runs,
 * study hall becomes the only selected button and its spinner is loaded.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ExclusiveCheckListener;

class ChooserButtonIClickListener extends ExclusiveCheckListener {
    final SelectQuizFragment owner;

    ChooserButtonIClickListener(final SelectQuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        //Ensure only one is active at all times
        super.onClick(view);

        // Study hall is set true and the seven other buttons false, so exactly one button ends up
        // selected.
        owner.auricularButton.setSelected(false);
        owner.diagnosisButton.setSelected(false);
        owner.herbsButton.setSelected(false);
        owner.formulasButton.setSelected(false);
        owner.pointsButton.setSelected(false);
        owner.pulseButton.setSelected(false);
        owner.tongueButton.setSelected(false);
        owner.studyHallButton.setSelected(true);

        // The checked state picks the normal or white background and tells loadStudyHallSpinner
        // whether to load entries.
        owner.studyHallButton.setBackgroundResource(owner.studyHallButton.isChecked()? R.drawable.chooser_button_bg:R.drawable.chooser_button_bg_white);
        owner.loadStudyHallSpinner(owner.studyHallButton.isChecked());
    }
}
