package com.drasalin.tcmaid.ui;

import android.view.View;
import android.widget.Toast;

/**
 * <p>Informs the user that a displayed field is not editable.</p>
 */
class ReadOnlyFieldListener implements View.OnClickListener {

    /** Owning search-list fragment. */
    final SearchListFragment owner;

    /**
     * Captures the owning fragment.
     *
     * @param owner fragment providing the toast context
     */
    ReadOnlyFieldListener(SearchListFragment owner) {
        this.owner = owner;
    }

    /**
     * Displays a toast explaining that the field cannot be edited.
     */
    @Override
    public void onClick(View v) {
        // The application context backs the toast, but getActivity() must be non-null, so this
        // works only while the fragment is attached.
        Toast.makeText(owner.getActivity().getApplicationContext(), "This field is not editable.", Toast.LENGTH_SHORT).show();
    }
}
