/*
 * Shows the favorites introduction layout, and once MainFragment2 reports its data ready it may
 * lock the activity to portrait or reverse portrait. The first press of home sets
 * MainFragment2.pendingRefresh from firstRun and finishes the host activity.
 */
package com.drasalin.tcmaid.favorites;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;

public class FavoritesIntroFragment extends Fragment {

    View introView;
    boolean firstRun = true;
    /**
     * Computed once from firstRun's initial value, so it starts false and does not follow later
     * changes to firstRun.
     */
    boolean notFirstRun = !firstRun;
    private boolean exiting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        if (MainFragment2.isDataReady) {
            int orientation = AppUtils.getOrientationLock(getActivity(), 1);
            // 1 and 9 are ActivityInfo's portrait and reverse-portrait values; any other lock
            // value leaves the requested orientation unchanged.
            if (orientation == 1) {
                // portrait mode
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == 9) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }

        introView = inflater.inflate(R.layout.favoritestouseintro, container, false);

        return introView;
    }

    @Override
    public void onResume() {

        super.onResume();

        setHasOptionsMenu(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // exiting is never reset, so later home presses skip finish() but still report the
            // item as handled.
            if (!exiting) {
                exiting = true;
                MainFragment2.pendingRefresh = firstRun;
                getActivity().finish();
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
