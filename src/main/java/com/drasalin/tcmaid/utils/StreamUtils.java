/*
 * Copies an input stream to an output stream in 4 KB chunks until end of stream, leaving both
 * streams open.
 */
package com.drasalin.tcmaid.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	
	public static void copyStream( InputStream pInStream, OutputStream pOutStream ) throws IOException
    {
        byte b[] = new byte[ 4096 ];

        for ( int i = pInStream.read( b, 0, b.length ); i > -1; i = pInStream.read(b, 0, b.length) )
        { 
        	pOutStream.write( b, 0, i ); 
        }
    }

}
