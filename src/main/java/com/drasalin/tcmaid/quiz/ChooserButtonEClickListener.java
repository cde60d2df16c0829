/*
 * Click handler for the formulas chooser button that runs the base ExclusiveCheckListener, marks
 * formulas as the only selected button and loads the formula spinner.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ExclusiveCheckListener;

class ChooserButtonEClickListener extends ExclusiveCheckListener {
    final SelectQuizFragment owner;

    ChooserButtonEClickListener(final SelectQuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        //Ensure only one is active at all times
        super.onClick(view);

        // Each of the eight buttons is set, formulas true and the others false, keeping exactly
        // one selected.
        owner.auricularButton.setSelected(false);
        owner.diagnosisButton.setSelected(false);
        owner.herbsButton.setSelected(false);
        owner.formulasButton.setSelected(true);
        owner.pointsButton.setSelected(false);
        owner.pulseButton.setSelected(false);
        owner.tongueButton.setSelected(false);
        owner.studyHallButton.setSelected(false);

        // The checked flag picks chooser_button_bg or its white variant and tells
        // loadFormulaSpinner whether to load.
        owner.formulasButton.setBackgroundResource(owner.formulasButton.isChecked()?R.drawable.chooser_button_bg:R.drawable.chooser_button_bg_white);
        owner.loadFormulaSpinner(owner.formulasButton.isChecked());
    }
}
