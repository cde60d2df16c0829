/*
 * Extracts a downloaded expansion archive into the data directory, then checks the files listed in
 * a version-matched config and extracts each of them in turn. run() drives the whole sequence on
 * whatever thread runs this Runnable: unzipFile, getConfig, verifyFiles, then unzipFile again for
 * each config entry. Progress, completion and failure go back to the activity only as Messages on
 * activity.handler. The activity's dataPath, downloadedFile, patchOrMainFile, configVersion and
 * configUrl fields are read throughout, and dataPath may be filled in here. The HTTP path
 * (openHttpStream, downloadRange, copyWithProgress) is used only when getConfig must fetch the
 * config from configUrl.
 */
package com.drasalin.tcmaid.utils;

import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.ConfigParser;
import com.drasalin.tcmaid.misc.DownloadConfig;
import com.drasalin.tcmaid.misc.DownloadFile;
import com.drasalin.tcmaid.misc.FilePart;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpStatus;
import org.xml.sax.SAXException;

/**
 * Extracts the expansion files, verifies them against the download config
 * (downloaded from the config URL of the DownloadExpanderActivity if needed)
 * and extracts the listed files.
 */
class ExpansionDownloader implements Runnable
{
    /////////////////
    // Constants   //
    /////////////////
    private static final String CONFIG_FILE = ".downloadConfig";
    /**
     * The patch name is picked when patchOrMainFile is true; a freshly downloaded copy gets a
     * "_temp" suffix, so the local config file is not overwritten.
     */
    private static final String CONFIG_FILE_PATCH = ".downloadPatchConfig";

    /////////////////
    // Variables   //
    /////////////////
    // Global
    private org.apache.http.client.methods.HttpGet httpRequest;
    /**
     * Built lazily on the first openHttpStream call; run() closes it and sets it to null when it
     * ends, whatever the outcome.
     */
    private org.apache.http.client.HttpClient httpClient;
    /**
     * A shared 32 KB scratch buffer for digestStream and copyWithProgress; updateDigest hashes
     * from it, so it must run right after the read that filled it.
     */
    byte[] buffer;
 
    // Local Instances
    private final DownloadExpanderActivity activity;

    // Downloading and File Verification
    private File targetDirectory;

    // Download Status
    private double totalBytes;
    /**
     * totalBytes is reset from each HTTP response's content length, while bytesDone only grows
     * across every download of this instance.
     */
    private long bytesDone;
    /**
     * The last progress value sent, in hundredths of a percent (0 to 10000), so that unchanged
     * values are not sent again.
     */
    private int lastPercent;


    /////////////////
    // Constructor //
    /////////////////
    ExpansionDownloader( DownloadExpanderActivity activity ) 
    {
        this.activity = activity;
        buffer = new byte[32768];
    }


    /////////////////
    // Methods     //
    /////////////////
    @Override
    public void run() 
    {
        Log.e( "ExtractionThread", "run" );

        // Create the data path to be the extraction target
        if ( activity.dataPath.isEmpty() )
        {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Used only when the activity has no dataPath yet: the external storage root is joined
            // with the android_data_resource_path string, and the result is stored back on the
            // activity.
            activity.dataPath = path + activity.getString( R.string.android_data_resource_path );
        }
        targetDirectory = new File( activity.dataPath );

        try
        {
            // The 0/1 and 1/1 status messages bracket the main extraction; unzipFile sends its own
            // per-entry status with the archive's entry count as max in between.
            sendStatus( 0, 1 );

            // Extract the Main file to the appropriate directory
            unzipFile( new File( activity.downloadedFile ), activity.dataPath );

            sendStatus( 1, 1 );

            // Get the proper files for the application and extract them to their proper directory
            DownloadConfig config = getConfig( activity.patchOrMainFile );
            // Runs before any listed file is extracted: files that fail are deleted and a
            // DownloadException is thrown, so the loop below is never reached.
            verifyFiles( config );
            sendCopyStart();
            for ( DownloadFile configFile : config.files ) 
            {
                // The name is appended straight to dataPath with no separator, so one of the two
                // must supply it.
                File patchFile = new File( activity.dataPath + configFile.name );
                unzipFile( patchFile, activity.dataPath );
            }

            sendFinished();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            // Every failure, including the RuntimeExceptions from unzipFile, ends here and reaches
            // the handler as text with the full stack trace.
            sendError( e.toString() + "\n" + Log.getStackTraceString( e ) );
        }
        finally
        {
            // Only a Closeable client is closed; the client is set to null either way.
            if ( httpClient instanceof Closeable )
            {
                try
                {
                    ( (Closeable) httpClient ).close();
                }
                catch ( IOException e )
                {
                    Log.e( "LVLDownloader", "close() failed." );
                }
            }
            // Clearing the field makes the next openHttpStream call build a new client.
            httpClient = null;
        }

    }


    // Handler Callbacks
    private void sendFinished()
    {
        // The handler tells messages apart by their what code: 0 finished, 1 error (obj holds the
        // reason), 2 download progress, 3 verify tick, 4 status (arg1 of arg2), 5 copy start.
        Message m = Message.obtain( activity.handler, 0 );
        activity.handler.sendMessage( m );
    }

    private void sendError( String reason )
    {
        Message m = Message.obtain( activity.handler, 1, reason );
        activity.handler.sendMessage( m );
    }

    private void sendProgress( int percent )
    {
        // arg1 carries progress in hundredths of a percent, as computed in copyWithProgress, not a
        // plain 0 to 100 value.
        Message m = Message.obtain( activity.handler, 2, percent, 0 );
        activity.handler.sendMessage( m );
    }

    private void sendVerifyProgress()
    {
        Message m = Message.obtain( activity.handler, 3 );
        activity.handler.sendMessage( m );
    }

    private void sendCopyStart()
    {
        Message m = Message.obtain( activity.handler, 5 );
        activity.handler.sendMessage( m );
    }

    private void sendStatus( int progress, int max )
    {
        Message m = Message.obtain( activity.handler, 4, progress, max);
        activity.handler.sendMessage( m );
    }


    // Downloading and Unzipping
    private DownloadConfig getConfig( boolean patchOrMainFile ) throws DownloadException, IOException, SAXException
    {
        // Returns a local config only if it exists and its version equals activity.configVersion;
        // otherwise it downloads a fresh config and demands the same version, throwing if it
        // differs.
        DownloadConfig config = null;

        // Check if data dir was created?
        Log.e( "getConfig data path", targetDirectory.getAbsolutePath() );
        if ( targetDirectory.exists() ) 
        {
            // The file name depends on patchOrMainFile; a config with a stale version is treated
            // the same as no config.
            config = DownloadExpanderActivity.readOrCreateConfigFile( targetDirectory, patchOrMainFile ? CONFIG_FILE_PATCH : CONFIG_FILE  );
            if ( config != null && activity.configVersion.equals( config.version ) )
            {
                // We have a config and the version matches.
            }
            else
            {
                if ( config == null ) 
                {
                    Log.e( "LVLDownloader", "Couldn't find local config." );
                } 
                else 
                {
                    Log.e("LVLDownloader", "Local version out of sync. Wanted " + activity.configVersion + " but have " + config.version);
                }
                // Setting config to null forces the download branch below.
                config = null;
            }
        }
        else 
        {
            Log.e( "LVLDownloader", "Creating directory " + activity.dataPath );
            // The results of mkdirs and mkdir are only logged; the exists() check below is what
            // decides failure.
            if ( !targetDirectory.mkdirs() ) 
            {
                Log.e( "LVLDownloader", "mkdirs() failed." );
            }
            if ( !targetDirectory.mkdir() ) 
                {
                Log.e( "LVLDownloader", "mkdir() failed." );
            }
            if ( !targetDirectory.exists() ) 
            {
                throw new DownloadException( activity, "Could not create the directory " + activity.dataPath );
            }
            // NOTE: This should always need to download
        }

        if ( config == null )
        {
            // We have no config, so download the config file.
            String fileName = patchOrMainFile ? CONFIG_FILE_PATCH + "_temp" : CONFIG_FILE + "_temp";
            // The config is saved into targetDirectory under its "_temp" name and then parsed from
            // that file; the stream is closed even if parsing throws.
            File configFile = downloadFile( activity.configUrl, fileName );
            FileInputStream fileStream = new FileInputStream( configFile );
            try 
            {
                config = ConfigParser.parseConfig( fileStream );
            }
            finally 
            {
                DownloadExpanderActivity.closeQuietly( fileStream );
            }
            // A freshly downloaded config must also match the expected version, or extraction
            // stops with a DownloadException.
            if ( !config.version.equals(activity.configVersion ) )
            {
                // We have a bad version!
                throw new DownloadException( activity, "Configuration file version mismatch. Expected " + activity.configVersion + " received " + config.version );
            }
        }

        return config;
    }

    private void unzipFile( File zipFile, String outputPath )
    {
        ZipFile zip = null;
        try
        {
            // Open the zip file
            zip = new ZipFile( zipFile );
            // The count serves as the status maximum; index starts at 1, so the last entry reports
            // count of count.
            int count = zip.size();
            int index = 1;

            // Start extracting the contents of the file
            Enumeration<? extends ZipEntry> zipEnum = zip.entries();
            while ( zipEnum.hasMoreElements() )
            {
                ZipEntry entry = zipEnum.nextElement();
                // Each entry is written under outputPath through resolveEntryFile, which rejects
                // paths that leave that directory.
                extractEntry( zip, entry, outputPath );
                sendStatus( index++, count ); // Update the progress
            }
        }
        catch (ZipException e)
        {
            // Errors are logged and rethrown, so run() reports the failed archive.
            Log.e( "unzipFile", "Error while extracting file " + zipFile );
            // The checked exception is wrapped in an unchecked one, because unzipFile declares
            // none; run()'s catch of Exception still reports it.
            throw new RuntimeException( "Error while extracting file " + zipFile, e );
        } 
        catch (IOException e)
        {
            Log.e( "unzipFile", "Error while extracting file " + zipFile );
            throw new RuntimeException( "Error while extracting file " + zipFile, e );
        }
        finally
        {
            if ( zip != null )
            {
                try
                {
                    // Closing happens in finally, so the archive is released on both success and
                    // failure; a close error is only logged.
                    zip.close();
                }
                catch ( IOException e )
                {
                    Log.e( "unzipFile", "close() failed." );
                }
            }
        }
    }

    private void extractEntry( ZipFile zip, ZipEntry entry, String outputPath ) throws IOException
    {
        // Create the directory for the file to be saved in
        if ( entry.isDirectory() ) 
        {
            // Directory entries only create the directory; nothing is written for them.
            makeDirectory( resolveEntryFile( outputPath, entry.getName() ) );
            return;
        }
 
        // Get the output file
        File outputFile = resolveEntryFile( outputPath, entry.getName() );
        // The parent is created on demand, because an archive may list a file without a separate
        // entry for its directory.
        if ( !outputFile.getParentFile().exists() ) 
        {
            makeDirectory( outputFile.getParentFile() );
        }
 
        Log.e( "unzipEntry", "Extracting: " + entry );
        BufferedInputStream inputStream = new BufferedInputStream( zip.getInputStream( entry ), 8192 );
        // FileOutputStream without an append flag truncates any existing file, so extraction
        // replaces earlier copies.
        BufferedOutputStream outputStream = new BufferedOutputStream( new FileOutputStream( outputFile ), 8192 );
        try 
        {
            StreamUtils.copyStream( inputStream, outputStream );
        }
        finally 
        {
            // Closing the output first flushes its buffer before the input is released.
            outputStream.close();
            inputStream.close();
        }
    }

    private static File resolveEntryFile( String outputPath, String entryName ) throws IOException
    {
        // Both paths are made canonical before comparing. Example: outputPath /d/x with entry
        // "../y" resolves to /d/y, which neither equals /d/x nor starts with "/d/x/", so an
        // IOException is thrown. The trailing separator in the prefix also stops /d/xy from
        // passing.
        File entryFile = new File( outputPath, entryName );
        String basePath = new File( outputPath ).getCanonicalPath();
        String entryPath = entryFile.getCanonicalPath();
        String basePrefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
        if ( !entryPath.equals( basePath ) && !entryPath.startsWith( basePrefix ) )
        {
            throw new IOException( "Zip entry is outside of the target directory: " + entryName );
        }
        return entryFile;
    }

    private void makeDirectory( File dirname )
    {
        Log.e( "createDir", "Creating dir " + dirname.getName() );
        // mkdirs returns false when the directory already exists, so isDirectory separates that
        // case from a real failure.
        if ( !dirname.mkdirs() && !dirname.isDirectory() ) 
        {
            throw new RuntimeException( "Can not create dir " + dirname );
        }
        if ( !dirname.mkdir() ) 
        {
            Log.e( "LVLDownloader", "mkdir() failed." );
        }
        if ( !targetDirectory.exists() ) 
        {
            try {
                throw new DownloadException( activity, "Could not create the directory " + activity.dataPath );
            } catch (DownloadException e) {
                e.printStackTrace();
            }
        }
    }

    private void verifyFiles( DownloadConfig config ) throws DownloadException, IOException
    {
        Log.e( "LVLDownloader", "Verifying..." );
        // Collects the names of all failing files, separated by spaces, so one exception reports
        // every bad file, not just the first.
        String failedFiles = null;
        for ( DownloadFile fileEntry : config.files ) 
        {
            // Check every config file
            boolean ok = verifyFile( fileEntry, true );
            if ( !ok )
            {
                failedFiles = ( failedFiles == null ) ? fileEntry.name : failedFiles + " " + fileEntry.name;
            }
        }
        if ( failedFiles != null ) 
        {
            throw new DownloadException( activity, "Possible bad SD-Card. MD5 sum incorrect for file(s) " + failedFiles );
        }
    }

    private boolean verifyFile( DownloadFile fileEntry, boolean deleteOnError ) throws DownloadException, IOException
    {
        /*
         * Verify a single file
         */

        Log.e( "LVLDownloader", "verifying " + fileEntry.name );
        // Sends one verify message per file, before any checks are made on it.
        sendVerifyProgress();
        File file = new File( targetDirectory, fileEntry.name );

        // Check if the file exists
        if ( !file.exists() ) 
        {
            Log.e( "LVLDownloader", "File does not exist: " + file.toString() );
            return false;
        }

        // Check if the file size is the same as what is expected
        long fileLength = fileEntry.getTotalSize();
        long onDisk = file.length();
        if ( fileLength != onDisk ) 
        {
            Log.e( "LVLDownloader", "Length doesn't match. Expected " + fileLength + " got " + onDisk);
            if (deleteOnError) 
            {
                if ( !file.delete() ) 
                {
                    Log.e("LVLDownloader", "delete() failed.");
                }
                return false;
            }
        }

        //Iterate through all the checksums in this entry and check them
        FileInputStream is = new FileInputStream( file );
        try 
        {
            for ( FilePart checkSum : fileEntry.parts ) 
            {
                if ( checkSum.md5 == null ) 
                {
                    continue;
                }

                // Calculate the checksum of the next section of the file
                MessageDigest digest = createMd5Digest();
                digestStream( is, checkSum.size, digest );
                String digestString = digestToHex( digest );
                // The compare ignores case because digestToHex always yields lowercase hex.
                if ( !digestString.equalsIgnoreCase( checkSum.md5 ) ) 
                {
                    Log.e( "LVLDownloader", "MD5 checksums don't match. " + checkSum.src + " Expected " + checkSum.md5 + " got " + digestString );

                    // Close the file if it fails and delete the file
                    if ( deleteOnError )
                    {
                        // The stream is closed before the delete so the file is no longer held
                        // open; closeQuietly in finally then runs on it a second time.
                        DownloadExpanderActivity.closeQuietly( is );
                        if ( !file.delete() ) 
                        {
                            Log.e( "LVLDownloader", "delete() failed." );
                        }
                    }
                    return false;
                }
            }
        } 
        finally 
        {
            DownloadExpanderActivity.closeQuietly( is );
        }

        // If the file didn't return false from any of the checks then it is valid.
        return true;
    }

    private void digestStream( FileInputStream is, long length, MessageDigest digest ) throws IOException
    {
        int available;

        // Generate a checksum from the filestream
        while ( length > 0 )
        {
            // Each read asks for at most one buffer's worth of bytes. Example: with 40000 bytes
            // left, reads of 32768 and then 7232 are requested, though read may return fewer.
            available = (int) Math.min( buffer.length, length );

            // Read input from filestream, to the buffer at offset 0, to how much memory is available
            available = is.read( buffer, 0, available );

            // If file stream is empty then stop
            if ( available < 0 ) 
            {
                // Underflow!
                break;
            }

            // Removed any bytes read from the file stream
            length -= available;

            // Update the digest hash with the buffer
            updateDigest( digest, available );
        }
    }

    private MessageDigest createMd5Digest() throws DownloadException
    {
        try 
        {
            return MessageDigest.getInstance( "MD5" );
        } 
        catch ( NoSuchAlgorithmException e )
        {
            throw new DownloadException( activity, "Couldn't create MD5 digest" );
        }
    }

    private void updateDigest( MessageDigest digest, int available )
    {
        // A full read hashes the buffer directly. A short read, such as 7232 bytes, is copied into
        // an array of exactly that size first, so stale bytes past that point are not hashed.
        if ( available == buffer.length )
        {
            digest.update( buffer );
        } 
        else 
        {
            byte[] extra  = new byte[ available ];
            System.arraycopy( buffer, 0, extra, 0, available );
            digest.update( extra );
        }
    }

    private String digestToHex( MessageDigest digest )
    {
        StringBuilder builder = new StringBuilder();
        byte[] bytes = digest.digest();
        for ( byte b : bytes ) 
        {
            // Shifting then masking with 0x0F removes sign extension for negative bytes, so 0xA3
            // becomes "a" then "3"; each byte always gives two characters.
            builder.append( Integer.toHexString( ( b >> 4 ) & 0x0F ) ); // High four bits
            builder.append( Integer.toHexString( b & 0x0F ) ); // Low four bits
        }
        return builder.toString();
    }

    private String resolveUrl( String fileUrl )
    {
        // A relative fileUrl is resolved against activity.configUrl, so a bare file name lands
        // beside the config; an absolute fileUrl replaces it.
        URL url = null; // URL
        String urlString = ""; // URL as string
        try 
        {
            // Attempt to resolve the file URL
            url = new URL( new URL( activity.configUrl ), fileUrl );
            urlString = url.toString();
            return urlString;
        } 
        catch ( MalformedURLException e ) 
        {
            e.printStackTrace();
        }
        // Returns an empty string if either URL is malformed.
        return urlString;
    }

    private InputStream openHttpStream( String path, long offset, long length ) throws IOException
    {
        /*
         * Attempt to partially download/resume the download of network file.
         */

        boolean partial = ( offset > 0 ) ? true : false;

        // Open the path and return the InputStream for the path at the stated offset
        String uriString = resolveUrl( path ); // URL
        Log.e( "LVLDownloader", "Get " + uriString );

        // Set the HttpRequest file URL
        httpRequest = new org.apache.http.client.methods.HttpGet( uriString );


        // A Range header is added only for a positive offset. Example: offset 100 and length 500
        // give "bytes=100-499"; a negative length leaves the range open-ended as "bytes=100-".
        if ( offset > 0 )
        {
            String partialString = "bytes=" + offset + "-";
            if ( length >= 0 ) 
            {
                partialString += ( length - 1 );
            }
            Log.e( "LVLDownloader", "requesting byte range " + partialString );
            httpRequest.addHeader( "Range", partialString );
        }
        if ( httpClient == null )
            httpClient = org.apache.http.impl.client.HttpClientBuilder.create().build();
        org.apache.http.HttpResponse response = httpClient.execute( httpRequest );

        int status = response.getStatusLine().getStatusCode(); // Get the status code
        // A partial request expects 206 and a full request expects 200. A 200 reply to a partial
        // request means the whole body was sent, so the offset is kept and skipped below. A
        // matching status sets the offset to 0, because the server already starts at the right
        // byte. Any other status throws.
        if ( status != ( partial ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK ) ) 
        {
            if ( status == HttpStatus.SC_OK && partial )
            {
                // The whole file is sent, so the offset has to be skipped here
                Log.e( "LVLDownloader", "Byte range request ignored" );
            } 
            else 
            {
                throw new IOException( "Unexpected Http status code " + status + " expected " + ( partial ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK ) );
            }
        }
        else
        {
            // The server already starts at the offset
            offset = 0;
        }
        // getContentLength is negative when the server does not state a length; copyWithProgress
        // clamps its divisor to at least 1.
        totalBytes = response.getEntity().getContentLength();
        InputStream getStream = response.getEntity().getContent();
        // A short skip is only logged, so the stream may then start before the requested offset.
        if ( offset > 0 && getStream.skip( offset ) != offset ) 
        {
            Log.e( "LVLDownloader", "skip issue." );
        }
        return getStream;
    }

    private File downloadFile( String path, String fileName ) throws DownloadException, IOException
    {
        File file = new File( targetDirectory, fileName );
        // Passing false truncates any earlier file of the same name before the full download is
        // written into it.
        FileOutputStream fos = openOutputFile( fileName, false );
        try 
        {
            // Download this file completely.
            downloadRange( path, fos, 0, -1, null );
        } 
        finally 
        {
            fos.close();
        }
        return file;
    }

    private void downloadRange( String path, FileOutputStream fos, long offset, long length, MessageDigest digest ) throws DownloadException, IOException
    {
        // A negative length means "unknown": no Range end is sent and the byte count is not
        // checked.
        boolean hasLength = ( length >= 0 );
        if (offset < 0) 
        {
            throw new IllegalArgumentException("Negative startOffset:" + offset);
        }
        if ( hasLength && offset > length ) 
        {
            throw new IllegalArgumentException("startOffset > expectedLength" + offset + " " + length );
        }
        InputStream inputStream = openHttpStream( path, offset, length );
        try
        {
            long expected = 0;
            // Copy the input stream, return how many bytes are downloaded/copied over to the new stream
            long actual = copyWithProgress( inputStream, fos, digest );
            if ( hasLength )
            {
                // length is treated as the end position, so the expected byte count is length
                // minus offset.
                expected = length - offset;
                if ( expected != actual ) 
                {
                    Log.e("LVLDownloader", "Bad file transfer from server: " + path + " Expected " + expected + " Received " + actual);
                    throw new DownloadException( activity, "Incorrect number of bytes received from server" );
                }
            }
        } 
        finally 
        {
            inputStream.close();
            // Clearing the request here means copyWithProgress can abort only the transfer that is
            // in progress.
            httpRequest = null;
        }
    }

    private FileOutputStream openOutputFile( String fileName, boolean atTheBeginning ) throws DownloadException, FileNotFoundException
    {
        // Open the local filesystem file and return the output stream.
        // NOTE: th file name includes the subdirectories if there are
        File fileForNewFile = new File( targetDirectory, fileName ); 
        File parent = fileForNewFile.getParentFile();
        // The file name may include subdirectories, so missing parents are created; failure shows
        // up only as the exists() check that follows.
        if ( parent.exists() == false ) 
        {
            if ( !parent.mkdirs() ) 
            {
                Log.e( "LVLDownloader", "mkdirs() failed." );
            }
        }
        if ( parent.exists() == false ) 
        {

            throw new DownloadException( activity, "Could not create directory " + parent.toString() );
        }
        // The boolean goes to FileOutputStream as its append flag: true adds to the end of the
        // file, false starts it over.
        return new FileOutputStream( fileForNewFile, atTheBeginning);
    }

    private long copyWithProgress( InputStream is, FileOutputStream fos, MessageDigest digest ) throws DownloadException, IOException
    {
        long received = 0;
        int readCount = 0;
        while( true )
        {
            // The interrupt flag is checked before every chunk; Thread.interrupted clears it, and
            // the open request is aborted before throwing.
            if ( Thread.interrupted() )
            {
                Log.e( "LVLDownloader", "downloader thread interrupted." );
                httpRequest.abort();
                throw new DownloadException( activity, "Thread interrupted" );
            }
            // Copy the downloaded file to the filesystem
            readCount = is.read( buffer );
            // A read of -1 means end of stream, so the bytes copied by this call are returned.
            if ( readCount < 0 )
            {
                return received;
            }
            if ( digest != null )
            {
                updateDigest( digest, readCount );
            }
            received += readCount;
            fos.write( buffer, 0, readCount );
            bytesDone += readCount;

            // Progress is bytesDone times 10000 over totalBytes, capped at 10000. Example: 5000 of
            // 20000 bytes gives 2500, which is 25.00 percent.
            double progress = totalBytes;
            double p = ( 10000 * bytesDone );
            progress = Math.min( 10000.0, p * 1.0 / Math.max( 1.0, progress ) );

            int percent = (int)progress;
            // A message is sent only when the integer value changes, so one step of progress sends
            // one message, not one per chunk.
            if ( percent != lastPercent )
            {
                lastPercent = percent;
                sendProgress( percent );
            }
        }
    }

}
