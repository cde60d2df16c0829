package com.drasalin.tcmaid.drive;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import androidx.core.util.Pair;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Wraps Drive REST calls. Every public method runs its blocking request on one single-thread
 * executor, so requests never run on the caller's thread and run one at a time in submission
 * order.
 */
public class DriveHelper {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;

    public DriveHelper(Drive driveService) {this.drive = driveService;}

    public Task<String> createFileAsync(final String folderId, final String name, final String mimeType) {
        // The argument order differs from createFile's parameters: folderId becomes the parent and
        // name is passed last.
        return Tasks.call(executor, () -> createFile(folderId, mimeType, name));
    }

    /**
     * fileId here is the parent folder id. The new file gets metadata only; its bytes are written
     * afterwards through updateFile under the returned id.
     */
    private String createFile(final String fileId, final String mimeType, final String name) throws IOException {
        // Create a file inside the given parent folder
        com.google.api.services.drive.model.File data = new com.google.api.services.drive.model.File();
        data.setParents(Collections.singletonList(fileId));
        data.setMimeType(mimeType);
        data.setName(name);
        com.google.api.services.drive.model.File file = drive.files().create(data).execute();
        if (file == null) {
            throw new IOException("Null result when requesting file creation.");
        }
        return file.getId();
    }

    public Task<String> createFolderAsync(final String folderName) {
        return Tasks.call(executor, () -> createFolder(folderName));
    }

    private String createFolder(final String folderName) throws IOException {
        // Create a folder
        com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
        fileMetaData.setName(folderName);
        // Drive treats this MIME type as a folder. No parent is set, so the folder is created at
        // the top level of My Drive.
        fileMetaData.setMimeType("application/vnd.google-apps.folder");

        com.google.api.services.drive.model.File file = drive.files().create(fileMetaData).execute();
        if (file == null) {
            Log.d("DrvSrvcHlpr", "Null result when requesting file creation.");
        }
        return file.getId();
    }


    /**
     * Opens the file identified by {@code fileId} and returns a pair of its name and contents.
     **/
    public Task<Pair<String, byte[]>> downloadFileAsync(final String fileId, final long fileSize) {
        return Tasks.call(executor, () -> downloadFile(fileId, fileSize));
    }

    /**
     * Makes two requests: one for the metadata (the name) and one for the media bytes.
     */
    private Pair<String, byte[]> downloadFile(String fileId, long fileSize) throws IOException {
        // Retrieve the metadata as a File object.
        com.google.api.services.drive.model.File file = drive.files().get(fileId).execute();
        String name = file.getName();

        // The size of this array should match the actual file size.
        final byte[] contents = new byte[(int) fileSize];


        // The contents array is sized from fileSize and never grows, so fileSize must be at least
        // the stream length and fit in an int. If the stream is shorter, the tail stays zero.
        byte[] downloadBuffer = new byte[4096];
        int idx = 0;

        // A failure while opening or reading the media is logged and rethrown, so the caller never
        // gets partially copied bytes.
        try (InputStream inputStream = drive.files().get(fileId).executeMediaAsInputStream();
             BufferedInputStream readIn = new BufferedInputStream(inputStream)) {

            int bytesRead = 0;

            // The loop ends when read returns -1 at end of stream.
            while ((bytesRead = readIn.read(downloadBuffer, 0, downloadBuffer.length)) > 0) {
                for (int i = 0; i < bytesRead; i++) {
                    contents[idx++] = downloadBuffer[i];
                }
            }
        } catch (Exception e) {
            Log.e("DrvSrvcHlpr", e.getLocalizedMessage());
            throw new IOException("Failed to download file contents.", e);
        }

        return Pair.create(name, contents);
    }

    /**
     * Updates the file identified by {@code fileId} with the given {@code name} and {@code content}.
     */
    public Task<Void> updateFileAsync(final String fileId, final String name, final byte[] content) {
        return Tasks.call(executor, () -> updateFile(name, content, fileId));
    }

    private Void updateFile(final String name, final byte[] content, final String fileId) throws IOException {
        // Create a File containing any metadata changes.
        File metadata = new File().setName(name);

        // Convert content to a AbstractInputStreamContent instance.
        ByteArrayContent contentStream = new ByteArrayContent("application/x-sqlite3", content);


        // Update the metadata and contents.
        drive.files().update(fileId, metadata, contentStream).execute();

        // A Task<Void> still needs an explicit null result.
        return null;
    }

    public Task<String> deleteFileAsync(String fileId) {
        return Tasks.call(executor, () -> deleteFile(fileId));
    }

    private String deleteFile(String fileId) throws IOException {
        drive.files().delete(fileId).execute();

        return fileId;
    }

    /**
     * Returns a {@link FileInfoList} describing the files that match the given query.
     */
    public Task<FileInfoList> listFilesAsync(final String format) {
        return Tasks.call(executor, () -> listFiles(format));
    }

    private FileInfoList listFiles(final String format) throws IOException {
        // format is passed unchanged as a Drive query. No page token is followed, so only the
        // first page of matches is copied.
        FileList result = drive.files().list().setQ(format).
                setFields("files(id, name, size, createdTime, modifiedTime, starred, mimeType)").
                setSpaces("drive").
                execute();

        // Only id, name, mimeType and size are copied. The other requested fields are dropped, and
        // size can be null, for example for folders.
        FileInfoList fileInfoList = new FileInfoList(result.getFiles().size());

        for (int i = 0; i < result.getFiles().size(); i++) {
            fileInfoList.setId(i, result.getFiles().get(i).getId());
            fileInfoList.setName(i, result.getFiles().get(i).getName());
            fileInfoList.setMimeType(i, result.getFiles().get(i).getMimeType());
            fileInfoList.setSize(i, result.getFiles().get(i).getSize());
        }

        return fileInfoList;
    }
}
