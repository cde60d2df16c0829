/*
 * Click handler on QuizFragment that replaces the base_layout fragment with a fresh
 * QuizHistoryFragment tagged "SpecificsTab".
 */
package com.drasalin.tcmaid.quiz;

import android.view.View;

import com.drasalin.tcmaid.R;

class SpecificsTabListener implements View.OnClickListener {
    final QuizFragment owner;

    SpecificsTabListener(final QuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        //Instantiate new History Fragment Tab
        androidx.fragment.app.FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
        transaction.replace(R.id.base_layout, new QuizHistoryFragment(), "SpecificsTab");
        // Adding the transaction to the back stack lets the Back key undo the replacement and
        // restore the previous fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
