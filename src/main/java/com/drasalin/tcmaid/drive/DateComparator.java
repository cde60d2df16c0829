/*
 * Sorts BackupEntry objects oldest first by comparing their getTime() values, returning 1, -1, or
 * 0 when the times are equal.
 */
package com.drasalin.tcmaid.drive;

import java.util.Comparator;

class DateComparator implements Comparator {
     final DatabaseBackupManager manager;

     DateComparator(DatabaseBackupManager manager) {
        super();
        this.manager = manager;
    }

     @Override
     public int compare(Object x, Object y) {
        // Raw Comparator, so both arguments are cast, and any object other than a BackupEntry
        // throws ClassCastException.
        return this.compareByDate((BackupEntry)x, (BackupEntry)y);
    }

     public int compareByDate(BackupEntry o1, BackupEntry o2) {
        if (o1.getDate().getTime() > o2.getDate().getTime()) {
            return 1;
        } else {
            return (o1.getDate().getTime() < o2.getDate().getTime()) ? -1 : 0;
        }
    }
}
