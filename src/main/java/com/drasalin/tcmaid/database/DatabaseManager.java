/*
 * Shares one SQLite connection across callers by counting opens: getInstance builds the singleton
 * and its helper on first use, openDatabase opens the file only when the count goes from 0 to 1,
 * and closeDatabase closes it only when the count falls back to 0 and
 * MainFragment2.allowDatabaseClose is set. Each openDatabase call is meant to be paired with one
 * closeDatabase call, and open and close simply forward to them.
 */
package com.drasalin.tcmaid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager
{
    private static DatabaseManager instance;
    /**
     * Static and created only once, together with the instance, so it keeps the first Context and
     * file name it was given.
     */
    private static DatabaseHelper helper;
    private AtomicInteger openCount = new AtomicInteger();
    //
    private SQLiteDatabase database;

    public static synchronized DatabaseManager getInstance(Context context)
    {
        if (instance == null)
        {
            // The file name joins two string resources around a fixed middle part; because it is
            // built only on the first call, a later context never changes which file is used.
            String databaseFileName = context.getString(R.string.tcmDatabase) + "2.2.9" + context.getString(R.string.database_extension);

            instance = new DatabaseManager();
            helper = new DatabaseHelper(context, databaseFileName);
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase(Context context)
    {
        // Class and line of the caller, for logging
        int stackTraceLineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
        String stackTraceClassName = Thread.currentThread().getStackTrace()[4].getClassName();

        // Only the first opener reaches the helper; later callers get the same database object, so
        // the count, not the object, records how many users remain.
        if(openCount.incrementAndGet() == 1)
        {
            // Opening new database
            Log.d("DatabaseManager:", "Database OPENED");
            database = helper.openDataBase2(context);
        }

        Log.i("DBMgr", String.format(Locale.getDefault(), "Open count - %d, %s : %d", openCount.intValue(), stackTraceClassName, stackTraceLineNumber));

        return database;
    }

    public synchronized void closeDatabase()
    {
        int TCMAid1 = Thread.currentThread().getStackTrace()[4].getLineNumber();
        String TCMAid2 = Thread.currentThread().getStackTrace()[4].getClassName();

        if (database != null)
        {
            if (database.isOpen())
            {
                // The count drops only while the database is open. If allowDatabaseClose is false,
                // the count can reach 0 with the database still open, and the next openDatabase
                // then asks the helper to open it again.
                if(openCount.decrementAndGet() == 0)
                {
                    // Closing database
                    if (MainFragment2.allowDatabaseClose)
                    {
                        database.close();

                        Log.d("DatabaseManager:", "Database CLOSED");
                    }

                    Log.i("DBMgr", String.format(Locale.getDefault(), "Close count - %d, %s : %d", openCount.intValue(), TCMAid2, TCMAid1));
                }
            }

            // Extra closes can push the count below zero. For example, with the count at 0 and the
            // database left open, one more close gives -1. It is reset to 0 so that the next open
            // is treated as the first.
            if (openCount.intValue() < 0)
                openCount.set(0);
            else
                Log.i("DBMgr", String.format(Locale.getDefault(), "Close count - %d, %s : %d", openCount.intValue(), TCMAid2, TCMAid1));
        }
    }

    // Short names some screens use for openDatabase and closeDatabase
    public SQLiteDatabase open(Context context)
    {
        return openDatabase(context);
    }

    public void close()
    {
        closeDatabase();
    }
}
