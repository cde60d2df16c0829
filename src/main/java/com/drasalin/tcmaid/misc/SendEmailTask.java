/*
 * Background task that sends a support email while a toast and a loading overlay show progress.
 * onPreExecute runs first on the UI thread and creates the overlay. doInBackground passes the
 * arguments to SendEmail.sendSupportEmail. onPostExecute hides the overlay, clears the app-wide
 * sending flag, and either finishes the screen or shows a toast asking to try again. An
 * IllegalStateException from sending is reported to Crashlytics and becomes a false result; other
 * exceptions are not caught.
 */
package com.drasalin.tcmaid.misc;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.drasalin.tcmaid.AppState;

class SendEmailTask extends AsyncTask {
    Context context;

    private LoadingOverlay progressHelper;

    final SendEmail sendEmail;

    SendEmailTask(SendEmail sendemail) {
        super();
        sendEmail = sendemail;
    }

    public Boolean sendInBackground(String... args) {
        boolean send_result=false;
        String error_string="";

        try {
            SendEmail.sendSupportEmail(args);
            send_result=true;
        } catch (IllegalStateException e) {
            error_string = e.getMessage(); // getMessage() may be null
            // Falls back to the exception text plus its stack trace, so the string sent to
            // Crashlytics is not null.
            if (error_string == null) error_string = e.toString()+"\n" + Log.getStackTraceString(e);
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", error_string);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        }
        return send_result;
    }

    protected void onSendComplete(Boolean bool) {
        super.onPostExecute(bool);
        progressHelper.hide();

        // The flag is reset whether or not the send succeeded.
        AppState.emailSending = false;
        if (bool)
            sendEmail.finish();
        else
            Toast.makeText(sendEmail, "The email could not be sent. Please try again.", Toast.LENGTH_LONG).show();
    }

    public void onPreExecute() {
            Toast toast = Toast.makeText(sendEmail, "Sending Email", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();

            context=sendEmail;
            progressHelper = new LoadingOverlay(context);
            progressHelper.show();
        }

    public Object doInBackground(Object params[]) {
        return sendInBackground((String[])params);
    }

    protected void onPostExecute(Object result) {
        onSendComplete((Boolean)result);
    }
}
