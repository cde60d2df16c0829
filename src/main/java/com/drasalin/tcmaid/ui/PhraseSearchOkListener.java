/*
 * OK button handler for PhraseSearchTask's results-error alert. Its onClick body is empty, so
 * pressing OK triggers no further work.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class PhraseSearchOkListener implements
        DialogInterface.OnClickListener {

    final PhraseSearchTask task;

    PhraseSearchOkListener(PhraseSearchTask task) {
        this.task = task;

    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }

}
