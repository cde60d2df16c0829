/*
 * Click handler for the diagnosis chooser button that, after the base ExclusiveCheckListener runs,
 * marks diagnosis as the only selected button and loads the diagnosis spinner.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ExclusiveCheckListener;

class ChooserButtonCClickListener extends ExclusiveCheckListener {
    final SelectQuizFragment owner;

    ChooserButtonCClickListener(final SelectQuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        //Ensure only one is active at all times
        super.onClick(view);

        // All eight chooser buttons are written, diagnosis true and the rest false, so only one
        // stays selected.
        owner.auricularButton.setSelected(false);
        owner.diagnosisButton.setSelected(true);
        owner.herbsButton.setSelected(false);
        owner.formulasButton.setSelected(false);
        owner.pointsButton.setSelected(false);
        owner.pulseButton.setSelected(false);
        owner.tongueButton.setSelected(false);
        owner.studyHallButton.setSelected(false);

        // isChecked chooses between the normal and white background and is handed unchanged to
        // loadDiagnosisSpinner.
        owner.diagnosisButton.setBackgroundResource(owner.diagnosisButton.isChecked()?R.drawable.chooser_button_bg:R.drawable.chooser_button_bg_white);
        owner.loadDiagnosisSpinner(owner.diagnosisButton.isChecked());
    }
}
