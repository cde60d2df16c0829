/*
 * Handles the search dialog's Search button. The input text, trimmed, goes to the current list
 * fragment's runSearch, any exception is printed, and the dialog fragment is removed afterwards
 * regardless.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchConfirmListener3 implements DialogInterface.OnClickListener {
 

	final SearchDialog3 owner ;

    SearchConfirmListener3(SearchDialog3 owner) {
            this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    	
		try {    	    			

			TungListFragment.currentFragment.runSearch(owner.searchInput.getText().toString().trim());	
						
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
		owner.getFragmentManager().beginTransaction().remove(owner).commit();            	            
    }

}
