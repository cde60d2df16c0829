/*
 * Receives the PDF bytes from the conversion request and hides the progress overlay. It writes the
 * bytes to a file named fileName in an HtmlStringToPDF folder on external storage, then opens a
 * chooser to send that file by email. A write failure logs and stops before sharing, and null data
 * skips both steps.
 */
package com.drasalin.tcmaid.misc;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves the downloaded PDF to external storage and offers it for sending. */
class PdfDownloadListener implements com.android.volley.Response.Listener<byte[]> {
    final PdfExportTask task;
    /**
     * Name of the saved file inside HtmlStringToPDF; PdfExportTask passes its sbe_pdf string.
     */
    final String fileName;

    PdfDownloadListener(PdfExportTask pdfExportTask, String fileName) {task = pdfExportTask;
        this.fileName = fileName;
    }

    @Override
    public void onResponse(byte[] data) {
        saveAndShare(data);
    }

    /**
     * The overlay is hidden before anything else, so it closes on every outcome, including null
     * data.
     */
    public void saveAndShare(byte[] newData) {
        //CANCEL PROGRESS DIALOG
        task.progress.hide();

        //THE PDF IS RECEIVED AS A BYTE ARRAY WE SHALL CONVERT THIS TO A PDF FILE AND SAVE
        // IN STORAGE
        if (newData != null) {
            FileOutputStream outputStream = null;
            File file = null;
            try {
                File root = new File(Environment.getExternalStorageDirectory(),
                        "HtmlStringToPDF");
                // mkdirs can fail, so the folder is checked again; if it still does not exist,
                // nothing is written and file stays null.
                if (!root.exists()) {
                    root.mkdirs();
                }
                if (root.exists()) {
                    file = new File(root, fileName);
                    outputStream = new FileOutputStream(file);
                    file.setWritable(true); // Make user-writable

                    //WRITE BYTES TO OUTPUTSTREAM AND CLOSE THE STREAM
                    outputStream.write(newData);
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception e) {
                // On failure the stream may still be open, so it is closed with its own errors
                // ignored, and the method returns without sharing.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                e.printStackTrace();
                return;
            }
            try {
                // A missing stored address becomes an empty string, so the EXTRA_EMAIL array never
                // holds null.
                String email = (task.fragment.dbHelper.getEmailAddress() == null) ? "" : task.fragment.dbHelper.getEmailAddress();
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(
                        android.content.Intent.EXTRA_EMAIL, new String[]{email});
                emailIntent.putExtra(
                        android.content.Intent.EXTRA_SUBJECT, "TCM Clinic Aid Selected Items");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "The formatted records are now displayable.");

                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));

                Intent ecI = Intent.createChooser(emailIntent, "Sending PDF file...");
                // Any failure while building or starting the chooser is caught and ignored, so the
                // user sees nothing in that case.
                task.fragment.startActivity(ecI);
            } catch (Exception ex) {
                /**/
            }
        }

    }
}
