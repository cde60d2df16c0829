/*
 * Backs up and restores the local user database through a DriveHelper, with each result arriving
 * in a task success or failure listener. findBackupFolder finds or creates the Drive folder and
 * stores its id in parentId. listBackupFiles uses that id to rebuild the sorted backups list and
 * to update the status and restore views. uploadDatabase, removeOldestBackups and downloadBackup
 * all depend on that shared state, so a folder lookup must finish first. downloadBackup passes the
 * fetched bytes to restoreDatabase, which replaces the local database file and shows a dialog that
 * exits the app.
 */
package com.drasalin.tcmaid.drive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.DelayedMessageTask;
import com.drasalin.tcmaid.misc.SettingsFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import androidx.core.util.Pair;

public class DatabaseBackupManager {
    private DriveHelper driveHelper;
    private Context context;
    /**
     * Id of the Drive file most recently created by an upload, set in uploadBytes before its
     * content is sent.
     */
    private String fileId;
    /**
     * Set true once a listing finds a prefixed file; nothing in this class sets it back to false.
     */
    private boolean backupsFound;
    /**
     * Sorted oldest first after each listing; removeOldestBackups and downloadBackup index into
     * this order.
     */
    private ArrayList<BackupEntry> backups = new ArrayList<BackupEntry>();
    private CheckedTextView statusView;
    private CheckedTextView restoreView;
    private boolean listingInProgress;
    /**
     * Must be set with setStatusTimer before a listing or folder creation completes while a status
     * view is present, because those paths call cancel() on it.
     */
    private Timer statusTimer;
    /**
     * Drive id of the backup folder, used as the parent for listing and uploads; it is unset until
     * findBackupFolder succeeds or setParentId is called.
     */
    private String parentId;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Remembered by findBackupFolder so that uploadDatabase can refresh the listing later.
     */
    private String folderName;

    public DatabaseBackupManager(DriveHelper driveHelper, Context context,
                                 CheckedTextView statusView, CheckedTextView restoreView) {
        this.setDriveHelper(driveHelper);
        this.setContext(context);
        this.setStatusView(statusView);
        this.setRestoreView(restoreView);
    }


    public void setDriveHelper(DriveHelper driveHelper) {this.driveHelper = driveHelper;}

    public ArrayList<BackupEntry> getBackups() {
        return backups;
    }

    public void setBackups(ArrayList<BackupEntry> backups) {
        this.backups = backups;
    }

    public int getBackupCount() {
        return this.backups.size();
    }

    public boolean getBackupsFound() {
        return backupsFound;
    }

    public void setBackupsFound(boolean backupsFound) {
        this.backupsFound = backupsFound;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setStatusTimer(Timer timer) {
        this.statusTimer = timer;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean getListingInProgress() {
        return listingInProgress;
    }

    public void setListingInProgress(boolean inProgress) {
        this.listingInProgress = inProgress;
    }

    public void setContext(Context context) {this.context = context;}

    public CheckedTextView getStatusView() {
        return statusView;
    }

    public void setStatusView(CheckedTextView statusView) {
        this.statusView = statusView;
    }

    public CheckedTextView getRestoreView() {
        return restoreView;
    }

    public void setRestoreView(CheckedTextView restoreView) {
        this.restoreView = restoreView;
    }

    // Looks up the backup folder with the given name
    public void findBackupFolder(String folderName) {
        // Without a helper nothing is queried and no callback follows.
        if (this.driveHelper != null) {
            Log.d("GDDARest", "Querying for files.");

            // Store the name of the folder locally
            this.setFolderName(folderName);

            // The query returns every non-trashed folder in the drive, at any depth. Matching by
            // name happens later, in onFolderQueried.
            this.driveHelper.listFilesAsync("mimeType = 'application/vnd.google-apps.folder' and trashed != true").
                    addOnSuccessListener(fileInfoList -> onFolderQueried(folderName, fileInfoList)).
                    addOnFailureListener(exception -> logFolderQueryError(folderName, exception));
        }
    }

    // Lists the backup files if the folder exists, otherwise creates the folder
    private void onFolderQueried(String folderName, FileInfoList fileInfoList) {
        boolean folderFound = false;

        int fileCount = fileInfoList.getCount();

        // The loop does not stop at a match. If two folders share the name (case ignored), the
        // last one listed becomes parentId.
        for (int i = 0; i < fileCount; i++) {
            Log.d("GDDARest", fileInfoList.getName(i));

            if (fileInfoList.getName(i).equalsIgnoreCase(folderName)) {
                folderFound = true;
                this.setParentId(fileInfoList.getId(i));
            }
        }

        if (folderFound == true) {
            // Success, the Folder exists
            Log.i("GDDARest", folderName + " folder is present.");

            showToast(this.context.getString(R.string.sUserDbFolder) + " is present");

            // Proceed to listing files
            listBackupFiles(folderName);
        } else {
            // Folder does not exist yet, create it
            this.driveHelper.createFolderAsync(folderName).
                    addOnSuccessListener(createdFolderId -> onFolderCreated(folderName, createdFolderId)).
                    addOnFailureListener(exception -> logFolderCreateError(folderName, exception));
        }
    }

    /**
     * Only records the new folder id and resets the status view. No listing runs, so backups keeps
     * its previous contents.
     */
    private void onFolderCreated(String folderName, String createdFolderId) {
        Log.d("GDDARest", folderName + " Created.");
        this.setParentId(createdFolderId);
        if (this.getStatusView() != null) {
            this.getStatusView().setText(this.context.getString(R.string.backupNote));
            this.getStatusView().setChecked(false);

            // Restart the status timer
            this.statusTimer.cancel();
            // A cancelled Timer cannot schedule further tasks, so a fresh one replaces it. The
            // message task runs after a 100 ms delay.
            this.statusTimer = new Timer();
            this.statusTimer.schedule(new DelayedMessageTask(10), 100);
        }
    }

    private static void logFolderCreateError(String folderName, Exception exception) {
        Log.e("GDDARest", "Unable to create folder " + folderName + ".", exception);
    }

    private static void logFolderQueryError(String folderName, Exception exception) {
        Log.e("GDDARest", "Unable to query folder " + folderName + ".", exception);
    }

    /**
     * Only parentId shapes the query and folderName appears only in the log, so parentId must
     * already hold the folder id.
     */
    public void listBackupFiles(String folderName) {
        if (driveHelper != null) {
            Log.d("GDDARest",  "Listing files in " + folderName + ".");

            // Limits the results to the user database MIME type, to direct children of the backup
            // folder, and to non-trashed files.
            String filter = String.format(Locale.getDefault(),"mimeType = '%s' and '%s' in parents and trashed != true",
                                this.context.getString(R.string.tcmUserDatabaseMime), this.getParentId());

            driveHelper.listFilesAsync(filter).addOnSuccessListener(fileInfoList -> onBackupFilesListed(fileInfoList)).
                    addOnFailureListener(exception-> logListError(exception));
        }
    }

    private void onBackupFilesListed(FileInfoList fileInfoList) {
        // The list is replaced rather than cleared, so a caller still holding the old list from
        // getBackups keeps the old entries.
        this.setBackups(new ArrayList<BackupEntry>());

        BackupEntry backupEntry;
        int fileCount = fileInfoList.getCount();

        int backupFileCount = 0;

        for (int i = 0; i < fileCount; i++) {
            Log.d("GDDARest", fileInfoList.getName(i));

            String fileName = fileInfoList.getName(i);

            // Process the file, only if it carries the user database prefix
            if (fileName.contains(this.context.getString(R.string.tcmUserDatabasePrefix)+ "_")) {
                // Counts only names that contain the prefix followed by '_'. Other files in the
                // folder are skipped.
                backupFileCount++;

                // Display the number of files found within the folder
                Log.i("GDDARest", "listFilesInFolder file(s) - " + fileName + ".");

                this.setBackupsFound(true);

                backupEntry = new BackupEntry();
                long fileSize;
                String fileDate;
                int beginPos, endPos;

                String fileMimeType = fileInfoList.getMimeType(i);
                // Unboxes the Long from FileInfoList. If that offset holds null, this throws
                // NullPointerException.
                fileSize = fileInfoList.getSize(i);

                Log.i("GDDARest", fileInfoList.getName(i) + ", Sz - " + Long.toString(fileSize));

                // The backup timestamp sits between the first '_' and the following '.'
                beginPos = fileName.indexOf("_");
                // Example: for the name P_12345.db, beginPos is 1 and endPos is 7, so fileDate is
                // 12345, which is read as milliseconds since the epoch.
                endPos = fileName.indexOf(".", beginPos);
                fileDate = fileName.substring(beginPos + 1, endPos);

                // With no '.' after the '_', endPos is -1 and substring throws. A non-numeric
                // segment makes Long.valueOf throw NumberFormatException. Neither is caught in
                // this method.
                Date dtOfBackup = new Date(Long.valueOf(fileDate));

                backupEntry.setFileId(fileInfoList.getId(i));
                backupEntry.setFileName(fileName);
                backupEntry.setDate(dtOfBackup);
                backupEntry.setSize(fileSize);

                getBackups().add(backupEntry);
            } else if (fileInfoList.getName(i).equalsIgnoreCase(this.context.getString(R.string.tcmUserUploadedDatabase))) {
            }
        }

        Log.i("GDDARest", "listFilesInFolder count - " + Integer.toString(backupFileCount) + " files.");

        // Ascending by date, so index 0 holds the oldest backup.
        Collections.sort(getBackups(), new DateComparator(this));

        // Any exception from the view updates is caught and only logged. That includes a
        // NullPointerException when statusTimer was never set, and in that case the restore view
        // is not enabled.
        try {
            // Update the status information on the UI
            if (this.getStatusView() != null) {
                this.getStatusView().setText(this.context.getString(R.string.backupNote));
                this.getStatusView().setChecked(false);

                // Restart the status timer
                this.statusTimer.cancel();
                this.statusTimer = new Timer();
                this.statusTimer.schedule(new DelayedMessageTask(10), 100);
            }

            // The restore option is only ever turned on, never hidden, so an empty listing leaves
            // it as it was.
            if (backupFileCount > 0) {
                if (this.getBackupsFound() && this.getRestoreView() != null) {
                    this.getRestoreView().setEnabled(true);
                    this.getRestoreView().setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex){
            Log.e("GDDARest", "OnSuccessListener.onSuccess() - " + ex.getLocalizedMessage());
        }
    }

    private static void logListError(Exception exception) {
        Log.e("GDDARest", "Unable to list files.", exception);
    }

    protected void showToast(String toastText) {
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * uploadFile only schedules asynchronous work, so the refresh runs before the upload
     * finishes. The refreshed list may not include the new file yet.
     */
    public void uploadDatabase(String fileName, String mimeType, File sourceFile) {
        // Uses parentId from the last folder lookup as the parent. uploadFile returns as soon as
        // the create task is scheduled.
        uploadFile(this.getParentId(), fileName, mimeType, sourceFile);

        // Refresh files
        listBackupFiles(this.getFolderName());
    }

    /**
     * The loop body always runs at least once. Each pass removes index 0, the oldest after
     * sorting, and the loop continues while three or more entries remain, so 5 entries shrink to
     * 2. On an empty list, remove(0) throws IndexOutOfBoundsException.
     */
    public void removeOldestBackups() {
        do {
            Log.d("GDDARest", "Pre-remove oldest reference [%d] " + getBackupCount());
            // The entry leaves the local list at once, before the Drive delete completes, and a
            // failed delete is only logged.
            BackupEntry entry = this.getBackups().remove(0);
            deleteBackupFile(entry.getFileId(), entry.getFileName());
            Log.d("GDDARest", "Post-remove oldest reference [%d] " + getBackupCount());
        } while (this.getBackupCount() >= 3);

    }

    /**
     * Success callback for deletes; it does nothing with the returned id.
     */
    private static void onFileDeleted(String deletedFileId) {
    }

    // Uploads to Google Drive
    private void uploadFile(String folderId, String fileName, String mimeType, File sourceFile) {
        // The whole file is read into memory, and the int cast limits it to files under 2 GB. A
        // read failure is printed, and nothing is created or uploaded.
        if (driveHelper != null) {
            Log.d("GDDARest", "Creating " + fileName + ".");

            // Create a buffer to hold the information of the file being read in,
            // and a byte array sized to the length of the file
            byte downloadBuffer[] = new byte[4096];
            // Sized from the file length at this moment. The 4096-byte chunks are copied into it
            // in order, with idx tracking the next free slot.
            byte content[] = new byte[(int)sourceFile.length()];

            int idx = 0;

            try {
                InputStream is = new FileInputStream(sourceFile);
                int bytesRead = 0;

                // read returns -1 at end of stream, which ends the loop.
                while ((bytesRead = is.read(downloadBuffer, 0, downloadBuffer.length)) > 0) {
                    for (int i = 0; i < bytesRead; i++) {
                        content[idx++] = downloadBuffer[i];
                    }
                }

                is.close();
            } catch (FileNotFoundException fnfe) {
                // Handle File Not Found Exception condition
                fnfe.printStackTrace();
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return;
            }

            // The upload takes two steps. The file is first created without content in the folder
            // to obtain an id, then uploadBytes sends the bytes to that id.
            driveHelper.createFileAsync(folderId, fileName, mimeType).
                    addOnSuccessListener(createdFileId -> uploadBytes(fileName, content, createdFileId)).
                    addOnFailureListener(exception-> logCreateError(exception));
        }
    }

    /**
     * fileId is stored before the update, so getFileId reports the latest created file even if the
     * content update fails.
     */
    private void uploadBytes(String fileName, byte[] content, String createdFileId) {
        this.setFileId(createdFileId);
        driveHelper.updateFileAsync(this.getFileId(), fileName, content)
                .addOnSuccessListener(updated -> showToast("Backup of User Database successfull."))
                .addOnFailureListener(exception -> logSaveError(exception));
    }

    private static void logSaveError(Exception exception) {
        Log.e("GDDARest", "Unable to save file via REST.", exception);
    }

    private static void logCreateError(Exception exception) {
        Log.e("GDDARest", "Couldn't create file.", exception);
    }

    /**
     * itemIndex refers to the sorted backups list, oldest first, and an index outside it makes get
     * throw IndexOutOfBoundsException. The stored size is passed on so the helper can size its
     * download array.
     */
    public void downloadBackup(int itemIndex, SettingsFragment settingsFrag) {
        if (driveHelper != null) {
            // Download a file selected by the user
            BackupEntry selected = this.getBackups().get(itemIndex);

            Log.d("GDDARest", "Reading file " + selected.getFileName() + " size = " + selected.getSize());

            driveHelper.downloadFileAsync(selected.getFileId(), selected.getSize())
                    .addOnSuccessListener(result -> restoreDatabase(settingsFrag, selected, result))
                    .addOnFailureListener(exception -> logDownloadError(selected, exception));
        }
    }

    /**
     * Runs in the download success listener. beginRestore and endRestore bracket the file work,
     * and endRestore is called whether or not the write succeeded.
     */
    private void restoreDatabase(SettingsFragment settingsFrag, BackupEntry selected, Pair<String, byte[]> result) {
        settingsFrag.beginRestore();

        byte[] contents;
        contents = result.second;

        // This is the same path that the later FileOutputStream writes to.
        String backupDbPath = context.getDatabasePath(context.getString(R.string.tcmUserDatabase)).getPath();
        boolean isFileDeleted;
        boolean restoreWritten = false;
        try {
            String backupDbName = this.context.getString(R.string.tcmUserDatabase);
            // Get the Database Path
            File dbPath = this.context.getDatabasePath(backupDbName).getParentFile();

            // Verify that the directory exists
            if (dbPath.isDirectory()) {
                // Directory, so scan through for the database file
                for (File dbFile : dbPath.listFiles()) {
                    // Let see if the filename contains the database name
                    if (dbFile.getName().indexOf(backupDbName) >= 0) {
                        // If so, delete it ...
                        Log.d("DBH:checkDatabase()", "Removing " + dbFile.getName());

                        // Every file in the database directory whose name contains the database
                        // name is deleted, including companion files that share the name. Only a
                        // SecurityException is logged, and a false return from delete() passes
                        // silently.
                        try {
                            dbFile.delete();
                        } catch (SecurityException eSC) {
                            Log.e("DBH:checkDatabase()", "Error deleting old DB - " + eSC.getLocalizedMessage());
                        }
                    }
                }
            }
            File originalDbRef = new File(backupDbPath);

            // Now check whether the file is still present
            isFileDeleted = originalDbRef.exists();

            // isFileDeleted holds the result of exists(), so true means the file is still there,
            // and the first branch logs that.
            if (isFileDeleted) {
                Log.i("GDDARest", "Deleted file is NOT Deleted.");
            } else {
                Log.i("GDDARest", "Deleted file is Deleted");
            }
        } catch (Exception e) {
            Log.e("GDDARest", "Unable to delete tcmUser.sqlite: " + e.getLocalizedMessage() );
        }

        // The target comes from getDatabasePath, as does the deletion above: the same file.
        try {
            // Open an output stream and write the contents retrieved from Google Drive
            // to the database file
            OutputStream out = new FileOutputStream(context.getDatabasePath(context.getString(R.string.tcmUserDatabase)));

            int bytesFlushed = 0;
            // Writes exactly the stored size. downloadFile allocated contents with this same size,
            // so every index stays in range.
            int sizeOfBackupFile = (int)selected.getSize();

            // Write the bytes to the file
            for (int idx = 0; idx < sizeOfBackupFile; idx++) {
                // Bytes go to the unbuffered stream one write call at a time.
                out.write(contents[idx]);
                bytesFlushed++;
            }

            Log.i("GDDARest", "Copied " + Integer.toString(bytesFlushed) + " bytes, expected " +
                        Integer.toString((int)selected.getSize()) + " bytes.");

            out.flush();
            out.close();
            // Set only after flush and close succeed. Any IOException before that point leaves it
            // false, and the failure message is shown.
            restoreWritten = true;
        } catch (FileNotFoundException fnfe) {
            Log.e("GDDARest", fnfe.getLocalizedMessage());
        } catch (IOException ioe) {
            Log.e("GDDARest", ioe.getLocalizedMessage());
        }

        // Update the UI to reflect the database being restored.
        settingsFrag.endRestore();

        // The dialog cannot be cancelled by touch or by back, so the OK button is the only way
        // out, and its listener calls System.exit(2).
        AlertDialog ad = new AlertDialog.Builder(this.context).create();
        ad.setTitle("Attention:");
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        if (restoreWritten) {
            ad.setMessage("Database Restored Successful.\n\nClick \"OK\", then restart TCM Clinic Aid.");
        } else {
            ad.setMessage("Database Restore Failed.\n\nClick \"OK\", then restart TCM Clinic Aid.");
        }

        ad.setButton (DialogInterface.BUTTON_POSITIVE, "OK", new ExitOnClickListener(this));

        ad.show ();
    }

    private static void logDownloadError(BackupEntry selected, Exception exception) {
        Log.e("GDDARest", "Couldn't read file" + selected.getFileName() + ".", exception);
    }

    /**
     * Fire and forget: the success callback does nothing, and a failure is only logged.
     */
    private void deleteBackupFile(String fileId, String fileName) {
        if (driveHelper != null) {
            Log.d("GDDARest", "Deleting file " + fileName);

            driveHelper.deleteFileAsync(fileId).
                    addOnSuccessListener(deletedFileId -> onFileDeleted(deletedFileId)).
                   addOnFailureListener(exception->logDeleteError(exception));
        }
    }

    private static void logDeleteError(Exception exception) {
        Log.e("GDDARest", "Couldn't delete file.", exception);
    }

}
