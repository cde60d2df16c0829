/*
 * Holds one backup file's Drive id, file name, size and timestamp. onBackupFilesListed fills one
 * entry per prefixed file, and DateComparator orders the entries by date for restore and pruning.
 */
package com.drasalin.tcmaid.drive;

import java.util.Date;

public class BackupEntry {
    String fileId;
    String fileName;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    long size;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    Date date;

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
