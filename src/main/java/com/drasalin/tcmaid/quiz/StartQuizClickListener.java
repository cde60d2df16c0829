/*
 * Click handler that checks the quiz choices stored in MainFragment2's static fields before
 * starting a quiz. It first shows or hides the history button depending on whether any QuizSession
 * rows exist. It then builds an error message from area, lastTapIndex, typeId and categoryId, and
 * for area 4 also counts the comma-separated points of the chosen category. An empty message means
 * every check passed and QuizRunFragment replaces base_layout; otherwise owner.showAlertDialog
 * shows the message.
 */
package com.drasalin.tcmaid.quiz;

import android.text.TextUtils;
import android.view.View;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.PointCategoryDao;
import com.drasalin.tcmaid.database.QuizSession;
import com.drasalin.tcmaid.misc.AppUtils;

import java.util.Locale;

//Listener for starting quiz
class StartQuizClickListener implements View.OnClickListener {
    final QuizFragment owner;

    StartQuizClickListener(final QuizFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        //The button is only shown when the count query finds rows
        String message = "";
        // The count is redone on every click, so the history button reflects sessions saved since
        // the screen opened.
        int historyRows = AppUtils.countRows(QuizSession.countAllQuery(), owner.database);
        owner.historyButton.setVisibility((historyRows > 0) ? View.VISIBLE : View.INVISIBLE);
        owner.historyButton.setEnabled((historyRows > 0));
        // Checks run in order and the first match wins, so area -1 outranks every other message.
        if (MainFragment2.area == -1)
            message = "You must first select an area to be quizzed on, then select a quiz type from 'Select Quiz' and then select quiz specifics from 'Specifics' tabs before running a quiz.";
        else if (MainFragment2.lastTapIndex < 1 || MainFragment2.typeId == 0 || MainFragment2.categoryId <= 0 || MainFragment2.lastTapIndex == -1)
        {
            // Reached when lastTapIndex is below 1, typeId is 0 or categoryId is at most 0.
            // Example: typeId 5, categoryId 3, lastTapIndex 0 gives the finish-choosing message,
            // while typeId 5, categoryId 0 gives the select-a-category message.
            if (MainFragment2.typeId == -1)
                message = "You must first select an area to be quizzed on, then select a quiz type from 'Select Quiz' and then select quiz specifics from 'Specifics' tabs before running a quiz.";
            else if (MainFragment2.typeId <= 0)
                message = "You must select a quiz type from 'Select Quiz' and then select quiz specifics from 'Specifics' tabs before running a quiz.";
            else if (MainFragment2.categoryId > 0)
                message = "You must finish choosing 'Select Quiz' and quiz 'Specifics' tabs before running quiz.";
            else
                message = "You must select a category before running a quiz.";
        }
        else if (MainFragment2.lastTapIndex == 0)
            message = "You must select a category before running a quiz.";
        else if (MainFragment2.lastTapIndex == 1)   //If a category has been selected
        {
            // Only area 4 adds a check here; every other area leaves the message empty and the
            // quiz starts.
            switch(MainFragment2.area) {
                case 4: //Points
                    // A category id of 0 or less counts as not found, so the message stays empty.
                    int pointCatIndex = PointCategoryDao.getIdByName(MainFragment2.categoryName, owner.database);
                    if (pointCatIndex > 0)  //If point category is found
                    {
                        // The category's points come back as one comma-separated string; an empty
                        // string skips the size check.
                        String pointQuery = PointCategoryDao.getPointsById(pointCatIndex, owner.database);
                        //If quiz entries are too few
                        if ((pointQuery.length() > 0)) {
                            final String aPoints[] = pointQuery.split(",");
                            // Example: "12,15,40" splits into 3 items, fewer than 4, so the quiz
                            // is refused.
                            if (aPoints.length < 4) {
                                message = String.format(Locale.getDefault(), "The selections you chose have fewer " +
                                        "than %d Quiz items. Please select other criteria.", 4);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        if (TextUtils.isEmpty(message))
        {
            // Stored as 1 before navigating, so the saved state records that a category was
            // chosen.
            MainFragment2.lastTapIndex = 1;
            androidx.fragment.app.FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
            // Tagged "SpecificsTab" and put on the back stack, so Back leaves the running quiz and
            // returns to this screen.
            transaction.replace(R.id.base_layout, new QuizRunFragment(), "SpecificsTab");
            transaction.addToBackStack(null);
            transaction.commit();
        } else
            owner.showAlertDialog(message);
    }
}
