/*
 * Handles a pick in the display-mode list. The chosen row index goes to the current list
 * fragment's applyDisplayMode, any exception there is printed, and the dialog fragment is removed
 * either way.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class DisplayModeClickListener implements DialogInterface.OnClickListener {

	final DisplayModeDialog owner ;

	DisplayModeClickListener(DisplayModeDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int displayMode) {                
    	try {    	    				
					TungListFragment.currentFragment.applyDisplayMode(displayMode);    				    				   				    			    				
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		owner.getFragmentManager().beginTransaction().remove(owner).commit();					        									                  
	}
}
