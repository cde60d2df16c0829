/*
 * Dialog button handler whose click does nothing, leaving the dialog's automatic dismissal as the
 * only effect; it only stores the fragment.
 */
package com.drasalin.tcmaid.favorites;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener
{
    final FavoritesFragment fragment;

    ConfirmDismissListener(final FavoritesFragment dialogFragment)
    {
        this.fragment = dialogFragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        // do nothing - dismiss will occur
    }
}
