/*
 * Maps the checked radio button to the static MainFragment2.pathIndex: any_button sets 0,
 * all_button sets 1 and lazy_button sets 2. Any other checked id leaves pathIndex unchanged.
 */
package com.drasalin.tcmaid.search4;

import android.widget.RadioGroup;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

class SearchModeChangeListener implements RadioGroup.OnCheckedChangeListener {
	final SearchSpecificFragment fragment;
	
	SearchModeChangeListener(SearchSpecificFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		
		case R.id.any_button:
			MainFragment2.pathIndex = 0;
			break;
			
		case R.id.all_button:
			MainFragment2.pathIndex = 1;
			break;
			
		case R.id.lazy_button:
			MainFragment2.pathIndex = 2;
			break;
			
		default:
			break;
		}
	}
}
