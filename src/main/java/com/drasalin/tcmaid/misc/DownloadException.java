package com.drasalin.tcmaid.misc;

class DownloadException extends Exception
{
    final ResourceExpansionActivity activity;

    public DownloadException(ResourceExpansionActivity resourceexpansionactivity, String s)
    {
        super(s);
        activity = resourceexpansionactivity;
    }
}
