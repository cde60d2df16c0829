/*
 * OK handler for the empty-name alert. Its body is empty, so pressing the button just closes the
 * alert.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class CategoryNameErrorListener
        implements DialogInterface.OnClickListener
{
    final AddCategoryListener owner;

    CategoryNameErrorListener(AddCategoryListener addCategoryListener)
    {
        this.owner = addCategoryListener;
    }

    public void onClick(DialogInterface dialog, int which) {}
}
