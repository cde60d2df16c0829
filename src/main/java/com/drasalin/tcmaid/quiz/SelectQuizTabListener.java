/*
 * Click handler that replaces the fragment in base_layout with a new QuizHistoryFragment tagged
 * "SelectQuizTab" and adds the change to the back stack, so Back returns here.
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

import com.drasalin.tcmaid.R;

class SelectQuizTabListener implements View.OnClickListener {
    final SelectQuizFragment owner;

    SelectQuizTabListener(final SelectQuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        //Instantiate new History Fragment Tab
        owner.getFragmentManager().beginTransaction().replace(R.id.base_layout, new QuizHistoryFragment(), "SelectQuizTab").addToBackStack(null).commit();
    }
}
