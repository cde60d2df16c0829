package com.drasalin.tcmaid.misc;

/**
 * One part of a file listed in the download config: where it comes from, its MD5 (null when the
 * config gives none) and its size in bytes (-1 when unknown). The parts of a file follow each other
 * in the file, so each MD5 covers the next size bytes.
 */
public class FilePart
{

    public String src;
    public String md5;
    public long size;

    public FilePart(String src, String md5, long size)
    {
        this.src = src;
        this.md5 = md5;
        this.size = size;
    }
}
