/*
 * Handles the search dialog's Cancel button. It tells the current list fragment the search was
 * dismissed, prints any exception from that, and then removes the dialog fragment in every case.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchCancelListener3 implements DialogInterface.OnClickListener {
 

	final SearchDialog3 owner ;

    SearchCancelListener3(SearchDialog3 owner) {
            this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    	
		try {    	    			
			TungListFragment.currentFragment.onSearchDismissed();
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
		owner.getFragmentManager().beginTransaction().remove(owner).commit();            	            
    }
}
