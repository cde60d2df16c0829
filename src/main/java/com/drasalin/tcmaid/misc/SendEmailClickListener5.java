/*
 * Click handler that forwards any click to the owning SendEmail screen's closeWithResult, whatever
 * view was clicked.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class SendEmailClickListener5
        implements android.view.View.OnClickListener
{
    final SendEmail sendEmail;

    SendEmailClickListener5(SendEmail sendemail)
    {
        sendEmail = sendemail;
    }

    public void onClick(View view)
    {
        sendEmail.closeWithResult();
    }
}
