/*
 * Checked exception for download failures. It carries a message and keeps the activity it was
 * raised for.
 */
package com.drasalin.tcmaid.misc;

class DownloadException extends Exception
{
    final ResourceExpansionActivity activity;

    public DownloadException(ResourceExpansionActivity resourceexpansionactivity, String message)
    {
        super(message);
        activity = resourceexpansionactivity;
    }
}
