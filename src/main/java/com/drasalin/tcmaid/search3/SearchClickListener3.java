/*
 * Handles the search dialog's positive button: passes the trimmed input text to the current
 * results fragment's startSearch, then removes the dialog fragment.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class SearchClickListener3 implements DialogInterface.OnClickListener {
    final private SearchDialogFragment5 owner;

    SearchClickListener3(SearchDialogFragment5 owner )
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which ) {
        try{
            // search for the phrase entered
            ResultsFragment.currentInstance.startSearch( owner.searchInput.getText().toString().trim() );
        }
        catch( Exception ex ){
            // Failures while starting the search are only printed, so the dialog is removed either
            // way.
            ex.printStackTrace();
        }


        // dismiss the dialog
        owner.getFragmentManager().beginTransaction().
        remove(owner).commit();
    }
}
