/*
 * Lets the Enter or Search key run the search the same way the Search button does, then removes
 * the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener6 implements DialogInterface.OnKeyListener {
	 

	final SearchDialog3 owner ;

   SearchKeyListener6(SearchDialog3 owner) {
           this.owner = owner;
   }

   @Override
   public boolean onKey(final DialogInterface dialog, int keyCode, final KeyEvent event) {
		    			    	
    	if (keyCode != KeyEvent.KEYCODE_SEARCH && keyCode != KeyEvent.KEYCODE_ENTER) return (false);
    	
    	// The key-down is consumed without acting, so a single press runs the search only once, on
    	// key-up.
    	if (event.getAction() != KeyEvent.ACTION_UP) {
    		return true;
    	}
    	try {    	    			
						
    		TungListFragment.currentFragment.runSearch(owner.searchInput.getText().toString().trim());  
						
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}	
    	owner.getFragmentManager().beginTransaction().remove(owner).commit();  	    	
		return (true);
   }
}
