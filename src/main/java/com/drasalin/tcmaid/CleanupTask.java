/*
 * Moves the app's image folder in the background while a LoadingOverlay is shown. One database
 * transaction rewrites the stored image paths through each table's query helper, and it is
 * committed only after the folder copy returns. After the commit the old folder is deleted and the
 * image cache is cleared. The task then hides the overlay and yields 0 on success or -1 on
 * failure.
 */
package com.drasalin.tcmaid;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.LoadingOverlay;

import java.io.File;
import java.lang.ref.WeakReference;

public class CleanupTask extends AsyncTask {
    /**
     * Holds the second constructor argument weakly; the work below goes through the strong
     * fragment field instead.
     */
    private final WeakReference<MainFragment2> fragmentRef;
    private LoadingOverlay progressDialog;
    final MainFragment2 fragment;
    Context context;

    /**
     * The first argument supplies the database and the cache-clearing call. The second supplies
     * the Context for the overlay.
     */
    public CleanupTask(MainFragment2 fragment, MainFragment2 frag) {
        this.fragment = fragment;
        context = frag.getContext();
        this.fragmentRef = new WeakReference<MainFragment2>(frag);
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the overlay is visible for the whole
        // copy.
        progressDialog = new LoadingOverlay(context);
        progressDialog.show();
    }

    @Override
    public Object doInBackground(Object... objects) {
        // The params must arrive as a String array: index 0 is the source folder and index 1 the
        // destination.
        return copyAndCleanup((String[]) objects);
    }

    public Integer copyAndCleanup(String... strings) {
        String origFolder = strings[0];
        String newFolder = strings[1];

        int rowCount = 0;

        File origFile = new File(origFolder);
        File destFile = new File(newFolder);

        fragment.database.beginTransaction();
        try {

            // Paths in the database are rewritten before any file is copied, in a transaction that
            // is kept only when the copy returns. If any step throws, every later step is skipped,
            // including the copy and the delete, and the paths stay as they were.
            AuricularQueries.replaceAltImagePrefix(origFolder, newFolder, fragment.database);
            MateriaMedicaQueries.replaceImagePath(origFolder, newFolder, fragment.database);
            PointQueries.replaceImagePath(origFolder, newFolder, fragment.database);
            PulseDiagRepository.replaceAltImagePrefix(origFolder, newFolder, fragment.database);
            TongueQueries.updateAltImagePath(origFolder, newFolder, fragment.database);
            TungData.replaceImagePath(origFolder, newFolder, fragment.database);
            WristAnkleQueries.replaceAltImagePath(origFolder, newFolder, fragment.database);

            AppUtils.copyDirectory(origFile, destFile);
            // Commit happens only here, after copyDirectory has returned, so the database never
            // points at a folder that was not copied.
            fragment.database.setTransactionSuccessful();
            fragment.database.endTransaction();
            // The old folder is deleted only after the new paths are committed.
            AppUtils.deleteDirectory(origFile);

            fragment.deleteImageCache();

        } catch (Exception e) {
            // A failure is printed and reported to Crashlytics, and the task returns -1 to
            // onPostExecute.
            if (fragment.database.inTransaction())
                fragment.database.endTransaction();
            e.printStackTrace();

            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", "CleanupTask");
            Crashlytics.getInstance().core.logException(e);
            // rowCount is never incremented, so the result is 0 on success and -1 here.
            rowCount = -1;
        }
        return rowCount;
    }

    /**
     * Ignores the count and only hides the overlay, the same way after success or failure.
     */
    protected void finishCleanup(Integer rowCount) {
        super.onPostExecute(rowCount);
        progressDialog.hide();
    }

    @Override
    protected void onPostExecute(Object result) {
        finishCleanup((Integer) result);
    }
}
