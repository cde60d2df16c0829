/*
 * Copies an input stream to an output stream in 4 KB chunks until read reports end of stream.
 * Neither stream is flushed or closed here, so callers remain responsible for both.
 */
package com.drasalin.tcmaid.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{

    public StreamUtils()
    {
    }

    public static void copy(InputStream inputstream, OutputStream outputstream)
            throws IOException
    {
        byte chunk[] = new byte[4096];
        for(int i = inputstream.read(chunk, 0, 4096); i > -1; i = inputstream.read(chunk, 0, 4096))
            outputstream.write(chunk, 0, i);

    }
}
