/*
 * Shows a support message form, remembers the sender's email address in the app database, and
 * hands sending to a background task. onCreate opens the database and loads settings before
 * building the views, because the address field is filled from those settings; onDestroy closes
 * the database. On send, the address is saved and the form values plus string resources go to
 * SendEmailTask as ten positional strings laid out for sendSupportEmail, which mails the message
 * with device details and then mails an acknowledgement back to the sender.
 */
package com.drasalin.tcmaid.misc;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.network.MailSender;

import java.util.Locale;

public class SendEmail extends FragmentActivity {
    EditText emailField, subjectField, bodyField;
    TextView labelView;
    ImageButton homeButton, clearButton;
    Button sendButton;
    private SQLiteDatabase database;
    private AppSettings emailSettings;
    boolean sendEnabled = true;

    /**
     * Field initializers run in declaration order, so sendEnabled is already true here and busy
     * starts false.
     */
    boolean busy = !sendEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first because loadEmailAddress, near the end of the view setup, reads the settings
        // loaded here. It is outside the try below, so only the SQLException that openDatabase
        // catches is handled.
        openDatabase();


        // A saved value of 1 selects portrait, 9 reverse portrait; any other value keeps the
        // default orientation.
        if (MainFragment2.isDataReady) {
            int which_orientation = AppUtils.getSavedOrientation(this,1);

            if (which_orientation == 1)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (which_orientation == 9)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        }

        // Any exception while building the form, including a null settings object when the
        // database failed to open, is reported to Crashlytics and swallowed, so the screen stays
        // up with whatever was set before the failure.
        try {
            setContentView(R.layout.email);
            labelView = findViewById(R.id.tc_label);
            labelView.setText("Email to support@helpdesk.example");
            labelView.setPadding(10, 10, 0, 10);

            emailField = findViewById(R.id.userEmail);
            emailField.setOnClickListener(new SendEmailClickListener1(this));

            subjectField = findViewById(R.id.subject);
            subjectField.setOnClickListener(new SendEmailClickListener2(this));

            bodyField = findViewById(R.id.body);
            bodyField.setOnClickListener(new SendEmailClickListener3(this));

            sendButton = findViewById(R.id.btnSend);
            sendButton.setEnabled(sendEnabled);
            sendButton.setOnClickListener(
                    new SendEmailClickListener4(this));

            homeButton = findViewById(R.id.homebutton);
            homeButton.setOnClickListener(new SendEmailClickListener5(this));

            clearButton = findViewById(R.id.clearbutton);
            clearButton.setOnClickListener(new SendEmailClickListener6(this));

            loadEmailAddress();
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed before the view cleanup, whose failures are only printed.
        closeDatabase();

        try {
            View rootObject = findViewById(R.id.RootView);
            AppUtils.cleanUpViews(rootObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
    }

    protected void sendMessage() {
        // Set as soon as sending starts, before the task runs, so it is true whatever the send's
        // outcome.
        MainFragment2.supportEmailSent = true;

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(emailField.getWindowToken(), 0);

        // Saved before the task starts, so the address is restored next time even if the send
        // fails.
        saveEmailAddress(emailField.getText().toString());
        SendEmailTask theTask = new SendEmailTask(this);

        // These ten strings are positional and must match the indexes sendSupportEmail reads.
        theTask.execute(new String[]{getString(R.string.gmailuserid),
                getString(R.string.gmailpassword),
                getString(R.string.gmailhost),
                emailField.getText().toString(),
                bodyField.getText().toString(),
                "2.2.9",
                subjectField.getText().toString(),
                getString(R.string.emailfrom),
                getString(R.string.recepientemail),
                getString(R.string.smtp_port)});
    }

    /**
     * params by position: 0 user, 1 password, 2 host, 3 user's address, 4 message, 5 app version
     * text, 6 subject. Index 7 is where the message goes and where the reply comes from; index 8
     * is the reply body; 9 is the SMTP port. Failures are logged and reported, then thrown as
     * IllegalStateException for SendEmailTask.
     */
    public static void sendSupportEmail(String... params) {

        try {
            // params[9] is read before any mail is built, so fewer than ten params throws
            // ArrayIndexOutOfBoundsException here, which the outer catch reports and wraps.
            MailSender mailerObject = new MailSender();
            mailerObject.setUser(params[0]);
            mailerObject.setPassword(params[1]);
            mailerObject.setHost(params[2]);
            mailerObject.setPort(params[9]);

            // The body opens with the sender's address in square brackets, then the message, a
            // dashed separator and one tab-separated line per device or app detail.
            String defaultPromptChoice = "[" + params[3] + "]\n\n";
            defaultPromptChoice += params[4] + "\n\n";
            defaultPromptChoice += "---------------\n";
            defaultPromptChoice += "Running\t" + params[5] + "\n";
            defaultPromptChoice += "UUID\t" + MainFragment2.masterKey + "\n";
            defaultPromptChoice += "Name\t" + Build.USER + "\n";
            defaultPromptChoice += "Locale\t" + Locale.getDefault().toString() + "\n";
            defaultPromptChoice += "SysVer\t" + Build.VERSION.RELEASE + "\n";
            defaultPromptChoice += "Brand\t" + Build.BRAND + "\n";
            defaultPromptChoice += "Product\t" + Build.PRODUCT + "\n";
            defaultPromptChoice += "Mfg\t" + Build.MANUFACTURER + "\n";
            defaultPromptChoice += "Model\t" + Build.MODEL + "\n";

            defaultPromptChoice += "Width\t" + MainFragment2.screenWidth + "\n";
            defaultPromptChoice += "Height\t" + MainFragment2.screenHeight + "\n";

            // Both sends reuse one MailSender, changing subject, body, recipient and sender
            // between them. If the first send throws, the acknowledgement is not attempted.
            try {
                mailerObject.setSubject(params[6]);
                mailerObject.setBody(defaultPromptChoice);
                mailerObject.setTo(new String[]{params[7]});
                mailerObject.setFrom(params[3]);
                mailerObject.send();

                // The acknowledgement's subject repeats the user's subject, as in "Email Received
                // [re: Hello]".
                mailerObject.setSubject("Email Received [re: " + params[6] + "]");
                mailerObject.setBody(params[8]);
                mailerObject.setTo(new String[]{params[3]});
                mailerObject.setFrom(params[7]);
                mailerObject.send();
            } catch (Exception e) {
                Log.e("SE:doTheMailing()", "E: " + e.getLocalizedMessage(), e);

                // Falls back to the exception text plus its stack trace when there is no message,
                // so the report and the wrapped exception always carry text.
                String theMessage = e.getMessage();
                if (theMessage == null)
                    theMessage = e.toString() + "\n" + Log.getStackTraceString(e);
                com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", theMessage);
                com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                throw new IllegalStateException(theMessage, e);
            }
        } catch (Exception e) {
            // Rethrows the inner block's IllegalStateException unchanged, so an exception is
            // logged and reported only once.
            if (e instanceof IllegalStateException) throw (IllegalStateException) e;
            Log.e("SendMail", e.getMessage());

            String theMessage = e.getMessage();
            if (theMessage == null)
                theMessage = e.toString() + "\n" + Log.getStackTraceString(e);
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", theMessage);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
            throw new IllegalStateException(theMessage, e);
        }
    }

    final void closeWithResult() {
        // Result code 2 is set before finish so the calling screen receives it.
        setResult(2);
        finish();
    }

    /**
     * The email field is kept, so the saved address stays in place for the next message.
     */
    final void clearFields() {
        subjectField.setText("");
        bodyField.setText("");
    }

    /**
     * Does nothing in this class; a subclass can override it.
     */
    protected void onResetFields() {
    }

    protected void onAfterSend() {
    }

    protected void onBeforeSend() {
    }

    private void saveEmailAddress(String emailAddress) {
        // The null check covers a failed openDatabase, which leaves emailSettings unset.
        if (this.emailSettings != null)
            this.emailSettings.saveEmailAddress(emailAddress, this.database);
    }

    private void loadEmailAddress() {
        // No null check here; a null emailSettings throws NullPointerException, which onCreate's
        // try catches.
        emailField.setText(this.emailSettings.getEmailAddress());
    }

    /**
     * An SQLException is logged through DatabaseHelper; any other exception only clears the
     * database field. Garbage collection is requested afterwards either way.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(this).close();
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (Exception ex) {
            this.database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void openDatabase() {
        try {
            // The database is opened before settings are created and loaded from it. On
            // SQLException a dialog asks for a restart, and emailSettings stays null if the open
            // itself failed.
            this.database = DatabaseManager.getInstance(this).openDatabase(this);
            this.emailSettings = new AppSettings();
            this.emailSettings.loadSettings(this.database);
        } catch (SQLException ex) {
            MessageDialog theDialog = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
            theDialog.show(getSupportFragmentManager(), "dialog");
        }
    }
}
