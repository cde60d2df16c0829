/*
 * Keeps the static andMode in step with the match-mode radio group. While a search is running, any
 * change is undone by re-checking the button that matches the current andMode. Otherwise the new
 * choice is stored: all is 1, lazy is 2 and any is 0.
 */
package com.drasalin.tcmaid;

import android.widget.RadioGroup;

class CategoryRadioListener implements RadioGroup.OnCheckedChangeListener {
    final MainFragment2 fragment;

    CategoryRadioListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (MainFragment2.isSearching) {

            switch (MainFragment2.andMode) {
                case 1:
                    fragment.matchGroup.check(R.id.all_button);
                    break;
                case 2:
                    fragment.matchGroup.check(R.id.lazy_button);
                    break;
                // Any andMode other than 1 or 2 shows as "any", matching how 0 is stored below.
                default:
                    fragment.matchGroup.check(R.id.any_button);
                    break;
            }
        } else {
            // An id outside the three buttons leaves andMode unchanged.
            switch (checkedId) {
                case R.id.all_button:
                    MainFragment2.andMode = 1;
                    break;
                case R.id.lazy_button:
                    MainFragment2.andMode = 2;
                    break;
                case R.id.any_button:
                    MainFragment2.andMode = 0;
                    break;
            }
        }
    }
}
