/*
 * Parsed download configuration: a version string and the ordered list of files, with the list
 * starting empty.
 */
package com.drasalin.tcmaid.misc;

import java.util.ArrayList;

public class DownloadConfig
{

    public ArrayList<DownloadFile> files;
    public String version;

    DownloadConfig()
    {
        files = new ArrayList<DownloadFile>();
    }
}
