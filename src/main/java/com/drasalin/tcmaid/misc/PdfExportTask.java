/*
 * Runs one export as an AsyncTask. onPreExecute shows a toast and a LoadingOverlay, doInBackground
 * calls the fragment's writeHtmlFile, and onPostExecute hands that Boolean to showResult on the
 * main thread. On success the HTML is either posted to a conversion service through one Volley
 * queue shared by all tasks, where PdfDownloadListener or PdfErrorListener hide the overlay, or,
 * when MainFragment2.trialExpired is set, shared directly. On failure a "Nothing selected" dialog
 * is shown.
 */
package com.drasalin.tcmaid.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

/** Writes the selected items to an HTML file in the background, then
 *  either converts it to PDF through a web service or shares the HTML
 *  file directly.
 */
public class PdfExportTask extends AsyncTask {

    /**
     * Created in onPreExecute and hidden by showResult or the Volley listeners, so nothing may use
     * it before the task executes.
     */
    LoadingOverlay progress;
    Context context;
    Context appContext;

    /**
     * Supplies writeHtmlFile, readFile, strings, dbHelper and the activity; the owner passed
     * beside it is held only weakly.
     */
    final ShareByEmailFragment fragment;

    /**
     * Static, so it outlives each task; it is built from the application context, which keeps it
     * from holding an activity.
     */
    private static RequestQueue sharedRequestQueue;

    @Override
    public Object doInBackground(Object[] object) {
        return collectItems((String[]) object);
    }

    @Override
    protected void onPostExecute(Object successFlag) {
        showResult((Boolean) successFlag);
    }

    private final WeakReference<ShareByEmailFragment> fragmentRef;
    public PdfExportTask (ShareByEmailFragment shareByEmailFragment, ShareByEmailFragment owner) {
        super();
        fragment = shareByEmailFragment;
        // Both context fields come from the owner fragment, and the toast and overlay are built
        // with it.
        appContext = context = owner.getContext();
        fragmentRef = new WeakReference<>(owner);
    }

    @Override
    public void onPreExecute () {
        Toast dToast = Toast.makeText(context, "Collecting ...", Toast.LENGTH_LONG);
        // The toast is centred, shifted by half of its default x and y offsets.
        int x = dToast.getXOffset() / 2;
        int y = dToast.getYOffset() / 2;
        dToast.setGravity(Gravity.CENTER, x, y);
        dToast.show();
        progress = new LoadingOverlay(context);
        progress.show();
    }

    /**
     * The varargs are ignored; a false result from writeHtmlFile leads showResult to the "Nothing
     * selected" dialog.
     */
    public Boolean collectItems(String... params) {
        return fragment.writeHtmlFile();
    }

    protected void showResult(Boolean iFlag) {
        super.onPostExecute(iFlag);
        // The in-progress flag is cleared on both outcomes before the result is handled.
        MainFragment2.exportInProgress = false;
        if (iFlag) {
            // The HTML path is the external storage directory plus the image_path string, then the
            // sbe_html name; both branches read or share this same file.
            String htmlFile = String.format(Locale.getDefault(), "%s%s", Environment.getExternalStorageDirectory(), fragment.getString(R.string.image_path));
            String fname = String.format(Locale.getDefault(), "%s/%s", htmlFile, fragment.getString(R.string.sbe_html));
            // In this branch the overlay stays visible until one of the Volley listeners hides it.
            if (!MainFragment2.trialExpired) {
                Toast.makeText(fragment.getActivity(),
                        "Please be patient, creating PDF file in progress!", Toast.LENGTH_LONG).show();
                convertToPdf(fname, fragment.getString(R.string.sbe_pdf));
            } else {
                progress.hide();
                try {
                    String email = (fragment.dbHelper.getEmailAddress() == null) ? "" : fragment.dbHelper.getEmailAddress();
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "TCM Clinic Aid Selected Items");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "The formatted records are now displayable.");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fname));
                    Intent chooser = Intent.createChooser(emailIntent, "Sending html file...");
                    fragment.startActivity(chooser);
                } catch (Exception ex) {
                    Toast.makeText(fragment.getActivity(),
                            "Unable to share the HTML file.", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // The dialog is shown only while the owner fragment is still reachable through the
            // weak reference.
            if(fragmentRef.get() != null) {
                AlertDialog ad = new AlertDialog.Builder(fragment.getActivity()).create();
                ad.setTitle("Attention:");
                ad.setCanceledOnTouchOutside(false);
                ad.setCancelable(false);
                ad.setMessage("Nothing selected! Nothing to send!");
                ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DismissListener(this));
                ad.show();
            }
        }

    }

    private void convertToPdf(String fname, String dName) {
        // The API key and the service URL both come from string resources.
        String apiKey = fragment.getString(R.string.html2pdf_rocket_key);

        String readyHtml;
        try {
            File file = new File(fname);
            readyHtml = fragment.readFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            // If the HTML cannot be read, the method returns and no request is sent.
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("apiKey", apiKey);
        params.put("value", readyHtml);
        // Both margins are sent as the text "10".
        params.put("MarginTop", Integer.toString(10));//set the margins
        params.put("MarginBottom", Integer.toString(10));

        // Post the parameters; the response is the generated PDF as bytes.
        ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST,
                fragment.getString(R.string.html2pdf_url),
                new PdfDownloadListener(this, dName), new PdfErrorListener(this),
                params);
        // One request queue is built on first use and shared by all exports.
        if (sharedRequestQueue == null) {
            // Only the first export creates the queue; this runs from onPostExecute on the main
            // thread.
            sharedRequestQueue = Volley.newRequestQueue(fragment.getActivity().getApplicationContext(),
                    new HurlStack());
        }
        sharedRequestQueue.add(request);
    }
}
