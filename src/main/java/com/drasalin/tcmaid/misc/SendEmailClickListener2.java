/*
 * Click handler that forwards any click to the owning SendEmail screen's onAfterSend, whatever
 * view was clicked.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class SendEmailClickListener2 implements View.OnClickListener
{
    final SendEmail sendEmail;

    SendEmailClickListener2(SendEmail sendemail)
    {
        sendEmail = sendemail;
    }

    public void onClick(View view)
    {
        sendEmail.onAfterSend();
    }
}
