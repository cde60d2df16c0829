/*
 * OK handler for the invalid-character alert. Its body is empty, so pressing OK only closes the
 * alert.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class CategoryCharErrorListener
        implements DialogInterface.OnClickListener
{
    final AddCategoryListener owner;

    CategoryCharErrorListener(AddCategoryListener addCategoryListener)
    {
        this.owner = addCategoryListener;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
