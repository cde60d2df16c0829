/*
 * Click handler that forwards any click to the owning SendEmail screen's onBeforeSend, whatever
 * view was clicked.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class SendEmailClickListener1 implements View.OnClickListener
{
    final SendEmail sendEmail;

    SendEmailClickListener1(SendEmail sendemail)
    {
        sendEmail = sendemail;
    }

    public void onClick(View view)
    {
        sendEmail.onBeforeSend();
    }
}
