/*
 * Click handler that forwards any click to the owning SendEmail screen's clearFields, whatever
 * view was clicked.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class SendEmailClickListener6
        implements android.view.View.OnClickListener
{
    final SendEmail sendEmail;

    SendEmailClickListener6(SendEmail sendemail)
    {
        sendEmail = sendemail;
    }

    public void onClick(View view)
    {
        sendEmail.clearFields();
    }
}
