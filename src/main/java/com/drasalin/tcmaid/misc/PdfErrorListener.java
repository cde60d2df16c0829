package com.drasalin.tcmaid.misc;

import com.android.volley.VolleyError;

/** Hides the progress overlay when the PDF request fails. */
class PdfErrorListener implements com.android.volley.Response.ErrorListener {
    final PdfExportTask task;

    PdfErrorListener(PdfExportTask pdfExportTask) {
        task = pdfExportTask;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the overlay so the screen is usable again. No message is shown to the user.
        task.progress.hide();
        error.printStackTrace();
    }
}
