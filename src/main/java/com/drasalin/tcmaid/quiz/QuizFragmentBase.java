/*
 * Fragment base class with a shared static currentSelection that starts at -1.
 */
package com.drasalin.tcmaid.quiz;

import androidx.fragment.app.Fragment;

public class QuizFragmentBase extends Fragment {
    public static int currentSelection = -1;
    public QuizFragmentBase() {
        super();
    }
}
