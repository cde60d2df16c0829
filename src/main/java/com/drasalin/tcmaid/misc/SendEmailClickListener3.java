/*
 * Click handler that forwards any click to the owning SendEmail screen's onResetFields, whatever
 * view was clicked.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;

class SendEmailClickListener3
        implements android.view.View.OnClickListener
{
    final SendEmail sendEmail;

    SendEmailClickListener3(SendEmail sendemail)
    {
        sendEmail = sendemail;
    }

    public void onClick(View view)
    {
        sendEmail.onResetFields();
    }
}
