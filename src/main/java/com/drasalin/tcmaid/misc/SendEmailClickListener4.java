/*
 * Click handler that forwards any click to the owning SendEmail screen's sendMessage, whatever
 * view was clicked.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class SendEmailClickListener4
        implements android.view.View.OnClickListener
{
    final SendEmail sendEmail;

    SendEmailClickListener4(SendEmail sendemail)
    {
        sendEmail = sendemail;
    }

    public void onClick(View view)
    {
        sendEmail.sendMessage();
    }
}
