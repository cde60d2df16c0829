/*
 * Click handler on SelectQuizFragment that checks MainFragment2's stored area, lastTapIndex and
 * typeId before opening the quiz specifics screen. A non-empty message stops navigation and is
 * shown through owner.showAttentionDialog. An empty one replaces base_layout with a new
 * QuizFragment tagged "SelectQuizTab" and adds it to the back stack.
 */
package com.drasalin.tcmaid.quiz;

import android.text.TextUtils;
import android.view.View;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

class ValidateAreaClickListener implements View.OnClickListener {
    final SelectQuizFragment owner;

    ValidateAreaClickListener(final SelectQuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        //This validates Quiz Area has been entered
        String message;

        if (MainFragment2.area == -1)
            message = "You must first select an area to be quizzed on.";
        else if (MainFragment2.lastTapIndex < 0 || MainFragment2.typeId == 0) {
            // With an area set, typeId 0 always gets the dropdown message; for example,
            // lastTapIndex -1 with typeId 3 falls to the else branch instead.
            if (MainFragment2.typeId == 0)
                message = "You must choose a quiz type from the dropdown list before choosing quiz 'Specifics' tab.";
            else
                message = "You must select a quiz type from 'Select Quiz' and then select quiz specifics from 'Specifics' tabs before running a quiz.";
        } else
            message = "";

        // An empty message is the pass signal. For example, areaIndex 2, lastTapIndex 0 and
        // quizTypeIndex 3 pass and reach QuizFragment.
        if (TextUtils.isEmpty(message))
        {
            androidx.fragment.app.FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
            transaction.replace(R.id.base_layout, new QuizFragment(), "SelectQuizTab");
            transaction.addToBackStack(null);
            transaction.commit();
        } else
            owner.showAttentionDialog(message);
    }
}
