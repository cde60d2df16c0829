package com.drasalin.tcmaid.misc;

import java.util.ArrayList;

class DownloadConfig
{

    ArrayList<DownloadFile> files;
    String version;

    DownloadConfig()
    {
        files = new ArrayList<DownloadFile>();
    }
}
