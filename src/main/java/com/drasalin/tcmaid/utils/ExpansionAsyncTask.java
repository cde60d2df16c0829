package com.drasalin.tcmaid.utils;

import android.os.AsyncTask;

/**
 * Once the expansion files are present, reads which of their image archives still need extracting
 * (ExpansionFileUtils.getExpansionStatus, off the main thread) and switches the activity to the
 * extraction path; with nothing left to extract the activity closes.
 */
class ExpansionAsyncTask extends AsyncTask<Object, Void, Integer> {
    final DownloadExpanderActivity activity;

    ExpansionAsyncTask(DownloadExpanderActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        return ExpansionFileUtils.getExpansionStatus(activity.context);
    }

    @Override
    protected void onPostExecute(Integer status) {
        // Bit 1 is the main archive, bit 2 the patch archive, as refreshState reads them.
        if ((status & 3) == 0) {
            activity.finish();
        } else {
            activity.activityType = 1;
            activity.refreshState();
        }
    }
}
