/*
 * Forwards each click to openQuizIntro on the MainFragment2 given at construction, adding nothing
 * else.
 */
package com.drasalin.tcmaid;

import android.view.View;

class QuizIntroClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    QuizIntroClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.openQuizIntro(); }
}
