/*
 * Intro screen of the quiz section. On creation it either wires the begin button and resets the
 * shared MainFragment2 selection fields, or, when lastRequestCode lies in the failed-load range,
 * hides its view. In that case onResume clears the code, pops the selection arguments and removes
 * the fragment in base_layout. Tapping the button goes through IntroClickListener to
 * showSelectQuizTab, which pushes the same selection argument value that onResume pops and swaps
 * in SelectQuizFragment.
 */
package com.drasalin.tcmaid.quiz;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;

public class QuizIntroFragment extends Fragment {
	View rootView;
	private Button begButton;
	boolean introEnabled = true;
	/**
	 * Computed once at construction from introEnabled's initial value, so it starts false and does
	 * not follow later changes to introEnabled.
	 */
	boolean introDisabled = (!introEnabled);
	private boolean loaded = false;
    /**
     * Holds the SelectQuizFragment most recently created by showSelectQuizTab; it stays null until
     * the button is first tapped.
     */
    Fragment currentFragment = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.quizintro, container, false);

        // Request codes in this range report a failed selection load
        if (!(MainFragment2.lastRequestCode >= -2147483647 && MainFragment2.lastRequestCode <= -2147483643)) {


            begButton = (Button) rootView.findViewById(R.id.beg_button);
            begButton.setGravity(Gravity.CENTER_HORIZONTAL);
            begButton.setOnClickListener(new IntroClickListener(this));

            // Resets the shared selection state so the next pick starts fresh: area -1,
            // lastTapIndex -1, categoryId 0 and typeId -1.
            MainFragment2.area = -1;
            MainFragment2.lastTapIndex = -1;
            MainFragment2.categoryId = 0;
            MainFragment2.typeId = -1;

        } else {
            // The view is still returned, only hidden; onResume handles the rest of this case.
            rootView.setVisibility(View.GONE);
        }
		return rootView;
	}
  
	@Override
	public void onResume() {
		super.onResume();
		if (MainFragment2.lastRequestCode >= -2147483647 && MainFragment2.lastRequestCode <= -2147483643) {
            // Clearing the code first makes this branch run once rather than on every later
            // resume.
            MainFragment2.lastRequestCode = 0;
            // Pops with the same value that showSelectQuizTab pushes, which keeps the
            // SelectionStackHelper push and pop calls paired.
            SelectionStackHelper.popSelectionArguments(134217728);
            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                // Removes whatever fragment currently sits in base_layout, then pops the back
                // stack so navigation returns to the previous entry.
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
		}
	}


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = newConfig.orientation;
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try {
            // A failure while unbinding is printed and swallowed so destruction still finishes; an
            // explicit garbage collection is then requested.
            AppUtils.unbindDrawables(rootView.findViewById(R.id.RootView));
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        System.gc();
    }



    final void showSelectQuizTab() {
        try {

            // Pushed before the transaction is committed; onResume pops the same value in the
            // failed-load case.
            SelectionStackHelper.pushSelectionArguments(134217728);
            androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction(); // Begin the transaction
            currentFragment = new SelectQuizFragment();
            // Replaces the base_layout content under the tag SelectQuizTab and records the change
            // on the back stack so Back restores this screen.
            transaction.replace(R.id.base_layout, currentFragment, "SelectQuizTab").addToBackStack(null).commit();

        } catch (Exception exception) {
            // Any failure here is only printed, so a tap that fails leaves the intro screen in
            // place.
            exception.printStackTrace();
        }
    }
}
