/*
 * Fragment for the favorites intro screen, driven by the shared MainFragment2.lastRequestCode.
 * showFavoriteLists pushes 16777216 onto the selection arguments and puts a FavoriteListFragment
 * into base_layout. When lastRequestCode holds 16777216, onCreateView hides the intro and onResume
 * clears that marker and pops the stacked fragment. The home button finishes the activity once.
 */
package com.drasalin.tcmaid.favorites;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;

public class FavoriteIntroFragment extends Fragment {

	View introView;
	private Button begButton;

    boolean introVisible = true;
    /**
     * Computed once from introVisible when the object is built, so later changes to introVisible
     * do not update it.
     */
    boolean introHidden = !introVisible;

	/**
	 * Guards the home action so finish() runs at most once for this instance.
	 */
	private boolean exitPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        if (MainFragment2.isDataReady) {
            // Only 1 (portrait) and 9 (reverse portrait) change the requested orientation. Any
            // other value leaves it as it is, and nothing is locked until isDataReady is true.
            int orientation = AppUtils.getOrientationSetting(getActivity(), 1);
            if (orientation == 1)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (orientation == 9)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
		introView = inflater.inflate(R.layout.favoriteintro, container, false);

		// With the marker set, the view is still returned but hidden, and begButton stays null
		// because no listener is wired.
		if (MainFragment2.lastRequestCode == 16777216) {
            introView.setVisibility(View.GONE);
        } else {
            MainFragment2.lastPosition2 = 19;
            begButton = introView.findViewById(R.id.beg_button);
            begButton.setOnClickListener(new ReconnectClickListener(this));
        }

        return introView;
	}

	@Override
    public void onResume() {
	    super.onResume();

		if (MainFragment2.lastRequestCode == 16777216) {
            // Reset first so this cleanup runs only once for each time the marker is set.
            MainFragment2.lastRequestCode = 0;
            SelectionStackHelper.popSelectionArguments(8388608);
            // Nothing is removed or popped when base_layout holds no fragment.
            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                getFragmentManager().beginTransaction()
                        .remove(getFragmentManager().findFragmentById(R.id.base_layout))
                        .commit();
                getFragmentManager().popBackStack();
            }
        } else
			setHasOptionsMenu(false);  // no menu on intro screen
        MainFragment2.lastPosition2 = 19;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){
            int orientation = newConfig.orientation;
        }
    }

	final void showFavoriteLists() {
        // The arguments are pushed before the transaction. addToBackStack lets Back undo the
        // replace and restore the previous base_layout content.
        SelectionStackHelper.pushSelectionArguments(16777216);
		FavoriteListFragment list;
		list = new FavoriteListFragment();
		getFragmentManager().beginTransaction()
                .replace(R.id.base_layout, list, "FavoriteLists")
                .addToBackStack(null).commit();
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            if (!exitPending) {
                exitPending = true;
                // Copies introVisible into MainFragment2.pendingRefresh before the activity
                // finishes.
                MainFragment2.pendingRefresh = introVisible;
                getActivity().finish();
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }

	}

}
