package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

/** Click handler of the "nothing selected" dialog's OK button. */
class DismissListener implements DialogInterface.OnClickListener {

    final PdfExportTask task;

    DismissListener(PdfExportTask pdfExportTask) {
        task = pdfExportTask;
    }

    /**
     * OK needs no action, because AlertDialog buttons close the dialog after their click handler
     * runs.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do; the dialog closes itself.
    }
}
