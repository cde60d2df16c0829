/*
 * One target file of a download, made of one or more parts whose sizes add up to its expected
 * length. The constructor adds a first part only when src is given. getTotalSize sums the part
 * sizes and skips any size of zero or below, such as the -1 used for an unknown size.
 */
package com.drasalin.tcmaid.misc;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadFile
{

    public ArrayList<FilePart> parts;
    public String name;

    public DownloadFile(String src, String dest, String md5, long size)
    {
        parts = new ArrayList<FilePart>();
        if(src != null)
        {
            FilePart filepart = new FilePart(src, md5, size);
            parts.add(filepart);
        }
        name = dest;
    }

    public long getTotalSize()
    {
        long total = 0L;
        FilePart filepart;
        for(Iterator<FilePart> iterator = parts.iterator(); iterator.hasNext();)
        {
            filepart = iterator.next();
            if(filepart.size > 0L)
                total += filepart.size;
        }

        return total;
    }
}
