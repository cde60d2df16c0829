/*
 * Click handler for the auricular chooser button: it runs the base ExclusiveCheckListener click,
 * then leaves auricular as the only selected button of the eight and loads its spinner.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ExclusiveCheckListener;

//Exclusive selection into base class ExclusiveCheckListener
class ChooserButtonBClickListener2 extends ExclusiveCheckListener {
    final SelectQuizFragment owner;

    ChooserButtonBClickListener2(final SelectQuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        //Ensure only one is active at all times
        super.onClick(view);

        // Auricular is set true and the seven others false, so any earlier choice is cleared in
        // one pass.
        owner.auricularButton.setSelected(true);
        owner.diagnosisButton.setSelected(false);
        owner.herbsButton.setSelected(false);
        owner.formulasButton.setSelected(false);
        owner.pointsButton.setSelected(false);
        owner.pulseButton.setSelected(false);
        owner.tongueButton.setSelected(false);
        owner.studyHallButton.setSelected(false);

        // A checked button gets chooser_button_bg, an unchecked one the white variant; the same
        // flag is passed to loadAuricularSpinner.
        owner.auricularButton.setBackgroundResource(owner.auricularButton.isChecked()?R.drawable.chooser_button_bg:R.drawable.chooser_button_bg_white);
        owner.loadAuricularSpinner(owner.auricularButton.isChecked());
    }
}
