/*
 * Background worker that unpacks and checks downloaded resources and reports each stage to the
 * activity through its handler. run reads paths and the expected config version from the
 * activity's intent and extracts the downloaded archive into the data directory. It then loads a
 * config, using the local copy when its version matches and otherwise fetching a fresh one from
 * the config URL. Next it verifies each listed file's length and MD5 sums, then extracts each
 * listed file as a zip archive. The byte buffer, HTTP client, current request and progress
 * counters are shared fields, so one instance must not run on two threads at once.
 */
package com.drasalin.tcmaid.misc;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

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
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpStatus;
import org.xml.sax.SAXException;

class DownloadTask
        implements Runnable
{
    final ResourceExpansionActivity activity;
    /**
     * These four strings are filled from intent extras at the start of each run.
     */
    private String configUrl;
    private String configVersion;
    private String dataPath;
    private String downloadedFile;
    /**
     * Created on first use by openStream. At the end of run it is closed, if it implements
     * Closeable, and then cleared.
     */
    private org.apache.http.client.HttpClient httpClient;
    /**
     * The request in flight, kept so copyStream can abort it when the thread is interrupted. It is
     * cleared after each transfer.
     */
    private org.apache.http.client.methods.HttpGet request;
    private File dataDir;
    /**
     * Content length of the latest response, or a negative value when the server states none. It
     * is the divisor for download progress.
     */
    private long totalLength;
    /**
     * Bytes copied across every transfer by this task. It is never reset, so progress compares a
     * running total against the latest response's length.
     */
    private long bytesDone;
    /**
     * 32 KB scratch buffer shared by downloading and MD5 hashing. Its length also caps each read
     * in updateDigest.
     */
    byte buffer[];
    /**
     * Last progress value sent, kept so repeated values are not sent again.
     */
    private int lastProgress;
    /**
     * Selects the patch or main config file names. Because it is parsed with Boolean.valueOf, only
     * the text true in any case gives true, and a missing extra gives false.
     */
    private boolean patchOrMain;

    DownloadTask(ResourceExpansionActivity resourceexpansionactivity)
    {
        activity = resourceexpansionactivity;
        buffer = new byte[32768];
    }

    public void run()
    {
        Intent intent = activity.getIntent();
        configUrl = intent.getStringExtra("DownloaderActivity_config_url");
        configVersion = intent.getStringExtra("DownloaderActivity_config_version");
        dataPath = intent.getStringExtra("DownloaderActivity_data_path");
        downloadedFile = intent.getStringExtra("DownloaderActivity_downloaded_file");
        patchOrMain = Boolean.valueOf(intent.getStringExtra("DownloaderActivity_patch_or_main_file")).booleanValue();
        dataDir = new File(dataPath);
        try
        {
            // Unzip progress is set to 0 of 1 before the archive is opened and to 1 of 1 after it,
            // around the per-entry steps sent by unzipFile.
            sendStepProgress(0, 1);
            // The downloaded archive is unpacked into the data path before any config is read, so
            // a config and files carried in that archive are in place when loadConfig and
            // verifyAll look for them.
            unzipFile(new File(downloadedFile), dataPath);
            sendStepProgress(1, 1);
            DownloadConfig downloadconfig = loadConfig(patchOrMain);
            // Any missing or wrong file fails the whole run here, before anything else is
            // extracted.
            verifyAll(downloadconfig);
            sendExtractStart();
            for(Iterator<DownloadFile> iterator = downloadconfig.files.iterator(); iterator.hasNext();)
            {
                DownloadFile downloadfile = iterator.next();
                // The name is joined to dataPath by plain concatenation, so dataPath is expected
                // to end with a separator. verifyFile instead uses File(dataDir, name).
                unzipFile(new File(dataPath + downloadfile.name), dataPath);
            }
            sendSuccess();
        }
        catch(Exception exception)
        {
            // Every failure, including the unchecked exceptions from unzipFile, becomes a single
            // error message holding the exception text and its stack trace.
            sendError((new StringBuilder(String.valueOf(exception.toString()))).append("\n").append(Log.getStackTraceString(exception)).toString());
        }
        finally
        {
            // The client exists only if a download happened in this run. Either way it is cleared,
            // so a later run starts a new one.
            if(httpClient instanceof Closeable)
            {
                try
                {
                    ((Closeable)httpClient).close();
                }
                catch(IOException ioexception)
                {
                    Log.e("Downloader", "close() failed.");
                }
            }
            httpClient = null;
        }
    }

    /**
     * The message ids sent by these helpers must match the cases in DownloadMessageHandler: 0
     * success, 1 error, 2 progress, 3 verify, 4 step progress, 5 extract start.
     */
    private void sendSuccess()
    {
        Message message = Message.obtain(activity.handler, 0);
        activity.handler.sendMessage(message);
    }

    private void sendError(String error)
    {
        Message message = Message.obtain(activity.handler, 1, error);
        activity.handler.sendMessage(message);
    }

    private void sendProgress(int progress)
    {
        Message message = Message.obtain(activity.handler, 2, progress, 0);
        activity.handler.sendMessage(message);
    }

    private void sendVerifyStep()
    {
        Message message = Message.obtain(activity.handler, 3);
        activity.handler.sendMessage(message);
    }

    private void sendExtractStart()
    {
        Message message = Message.obtain(activity.handler, 5);
        activity.handler.sendMessage(message);
    }

    private void sendStepProgress(int current, int total)
    {
        // current and total travel in arg1 and arg2.
        Message message = Message.obtain(activity.handler, 4, current, total);
        activity.handler.sendMessage(message);
    }

    /**
     * Returns the local config when the data directory exists and that config's version equals
     * configVersion. Otherwise it creates the directory if needed, downloads the config to a temp
     * file, parses it and requires that its version equals configVersion.
     */
    private DownloadConfig loadConfig(boolean patch)
            throws DownloadException, IOException, SAXException
    {
        DownloadConfig downloadconfig = null;
        if(dataDir.exists())
        {
            // patch chooses between the patch and main config file names, both inside the data
            // directory.
            DownloadConfig localConfig = ResourceExpansionActivity.readLocalConfig(dataDir, patch ? ".downloadPatchConfig" : ".downloadConfig");
            // A missing or out-of-date local config is only logged, and the code falls through to
            // the download below.
            if(localConfig == null || !configVersion.equals(localConfig.version))
            {
                if(localConfig == null)
                    Log.i("Downloader", "Couldn't find local config.");
                else
                    Log.i("Downloader", (new StringBuilder("Local version out of sync. Wanted ")).append(configVersion).append(" but have ").append(localConfig.version).toString());
            } else
            {
                downloadconfig = localConfig;
            }
        } else
        {
            Log.i("Downloader", (new StringBuilder("Creating directory ")).append(dataPath).toString());
            // Creation failures are only logged. The exists check below decides whether to stop.
            if(!dataDir.mkdirs())
                Log.e("Downloader", "mkdirs() failed.");
            if(!dataDir.mkdir())
                Log.e("Downloader", "mkdir() failed.");
            if(!dataDir.exists())
                throw new DownloadException(activity, (new StringBuilder("Could not create the directory ")).append(dataPath).toString());
        }
        if(downloadconfig == null)
        {
            // The temp file is rewritten from the start, and the download has no expected length
            // to check against.
            File file = downloadFile(configUrl, patch ? ".downloadPatchConfig_temp" : ".downloadConfig_temp");
            FileInputStream fileinputstream = new FileInputStream(file);
            try
            {
                downloadconfig = ConfigParser.parseConfig(fileinputstream);
            }
            finally
            {
                ResourceExpansionActivity.closeQuietly(fileinputstream);
            }
            if(!downloadconfig.version.equals(configVersion))
                throw new DownloadException(activity, (new StringBuilder("Configuration file version mismatch. Expected ")).append(configVersion).append(" received ").append(downloadconfig.version).toString());
        }
        return downloadconfig;
    }

    /**
     * Extracts every entry of the archive under destDir and sends step progress (done of
     * entryCount) after each entry. Zip and IO errors are logged and rethrown as RuntimeException,
     * which run reports as an error.
     */
    private void unzipFile(File file, String destDir)
    {
        ZipFile zipfile = null;
        try
        {
            zipfile = new ZipFile(file);
            // For example, an archive with 4 entries sends 1 of 4, 2 of 4, 3 of 4 and 4 of 4.
            int entryCount = zipfile.size();
            int done = 0;
            Enumeration<? extends ZipEntry> enumeration = zipfile.entries();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                ZipEntry zipentry = (ZipEntry)enumeration.nextElement();
                extractEntry(zipfile, zipentry, destDir);
                int next = done + 1;
                sendStepProgress(next, entryCount);
                done = next;
            } while(true);
        }
        catch(ZipException ze)
        {
            Log.e("unzipFile", (new StringBuilder("Error while extracting file ")).append(file).toString());
            throw new RuntimeException((new StringBuilder("Error while extracting file ")).append(file).toString(), ze);
        }
        catch (IOException ie)
        {
            Log.e("unzipFile", (new StringBuilder("Error while extracting file ")).append(file).toString());
            throw new RuntimeException((new StringBuilder("Error while extracting file ")).append(file).toString(), ie);
        }
        finally
        {
            // The archive is closed on every path. A failure to close is only logged, so it does
            // not replace an exception already being thrown.
            if(zipfile != null)
            {
                try
                {
                    zipfile.close();
                }
                catch(IOException closeexception)
                {
                    Log.e("unzipFile", "close() failed.");
                }
            }
        }
    }

    private void extractEntry(ZipFile zipfile, ZipEntry zipentry, String destDir)
            throws IOException
    {
        // Entry names are relative paths resolved under destDir.
        File target = new File(destDir, zipentry.getName());
        // Reject entries whose names would place them outside the target directory
        if(!target.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator))
            throw new IOException((new StringBuilder("Entry outside target directory: ")).append(zipentry.getName()).toString());
        if(zipentry.isDirectory())
        {
            createDir(target);
        } else
        {
            int bufferSize = 8192;
            File file = target;
            // Parent directories are created here because an entry's directory may have no entry
            // of its own, or may be listed later in the archive.
            if(!file.getParentFile().exists())
                createDir(file.getParentFile());
            Log.i("unzipEntry", (new StringBuilder("Extracting: ")).append(zipentry).toString());
            BufferedInputStream bufferedinputstream = new BufferedInputStream(zipfile.getInputStream(zipentry), bufferSize);
            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(file), bufferSize);
            try
            {
                StreamUtils.copy(bufferedinputstream, bufferedoutputstream);
            }
            finally
            {
                // The output is closed first, which flushes its buffered bytes to the file.
                bufferedoutputstream.close();
                bufferedinputstream.close();
            }
        }
    }

    private void createDir(File file)
    {
        Log.i("createDir", (new StringBuilder("Creating dir ")).append(file.getName()).toString());
        // mkdirs returns false when the directory already exists, so isDirectory is checked before
        // failing.
        if(!file.mkdirs() && !file.isDirectory())
            throw new RuntimeException((new StringBuilder("Can not create dir ")).append(file).toString());
        else
            return;
    }

    /**
     * Checks every listed file and collects the names of the failures, separated by spaces. It
     * then throws once with all of them, so failures for a.dat and b.dat give a message ending in
     * a.dat b.dat.
     */
    private void verifyAll(DownloadConfig downloadconfig)
            throws DownloadException, IOException
    {
        Log.i("Downloader", "Verifying...");
        String badFiles = null;
        Iterator<DownloadFile> iterator = downloadconfig.files.iterator();
        while(iterator.hasNext())
        {
            DownloadFile downloadfile = iterator.next();
            // deleteOnMismatch is true, so a file with a wrong length or checksum is removed from
            // disk.
            if(!verifyFile(downloadfile, true))
            {
                if(badFiles == null)
                    badFiles = downloadfile.name;
                else
                    badFiles = (new StringBuilder(String.valueOf(badFiles))).append(" ").append(downloadfile.name).toString();
            }
        }
        if(badFiles != null)
            throw new DownloadException(activity, (new StringBuilder("Possible bad SD-Card. MD5 sum incorrect for file(s) ")).append(badFiles).toString());
        else
            return;
    }

    /**
     * Returns false when the file is missing, when any part with an MD5 fails its check, or when
     * the length differs from the sum of the part sizes and deleteOnMismatch is set. Parts are
     * hashed in order from one stream, each over the next size bytes.
     */
    private boolean verifyFile(DownloadFile downloadfile, boolean deleteOnMismatch)
            throws DownloadException, IOException
    {
        Log.i("Downloader", (new StringBuilder("verifying ")).append(downloadfile.name).toString());
        // One verify message is sent per file, before any check runs.
        sendVerifyStep();
        File file = new File(dataDir, downloadfile.name);
        if(!file.exists())
        {
            Log.e("Downloader", (new StringBuilder("File does not exist: ")).append(file.toString()).toString());
            return false;
        }
        long expectedLength = downloadfile.getTotalSize();
        long actualLength = file.length();
        // When deleteOnMismatch is false, a length mismatch is only logged and the MD5 checks
        // still run.
        if(expectedLength != actualLength)
        {
            Log.e("Downloader", (new StringBuilder("Length doesn't match. Expected ")).append(expectedLength).append(" got ").append(actualLength).toString());
            if(deleteOnMismatch)
            {
                if(!file.delete())
                    Log.e("Downloader", "delete() failed.");
                return false;
            }
        }
        FileInputStream fileinputstream = new FileInputStream(file);
        try
        {
            for(Iterator<FilePart> iterator = downloadfile.parts.iterator(); iterator.hasNext();)
            {
                FilePart filepart = iterator.next();
                if(filepart.md5 == null)
                    continue;
                MessageDigest messagedigest = createMd5Digest();
                // Reads filepart.size bytes unless the stream ends first. A size of zero or below
                // hashes no bytes.
                updateDigest(fileinputstream, filepart.size, messagedigest);
                String actualMd5 = toHexString(messagedigest);
                // The comparison ignores case, so the config may give the hex sum in upper or
                // lower case.
                if(!actualMd5.equalsIgnoreCase(filepart.md5))
                {
                    Log.e("Downloader", (new StringBuilder("MD5 checksums don't match. ")).append(filepart.src).append(" Expected ").append(filepart.md5).append(" got ").append(actualMd5).toString());
                    if(deleteOnMismatch)
                    {
                        // The stream is closed before the delete. The finally block then calls
                        // closeQuietly on it again.
                        ResourceExpansionActivity.closeQuietly(fileinputstream);
                        if(!file.delete())
                            Log.e("Downloader", "delete() failed.");
                    }
                    return false;
                }
            }
        }
        finally
        {
            ResourceExpansionActivity.closeQuietly(fileinputstream);
        }
        return true;
    }

    /**
     * Feeds up to length bytes from the stream's current position into the digest, in chunks no
     * bigger than the buffer, and stops early at end of stream. For example, a length of 40000
     * reads 32768 bytes and then 7232, or more chunks if read returns short counts.
     */
    private void updateDigest(FileInputStream fileinputstream, long length, MessageDigest messagedigest)
            throws IOException
    {
        long remaining = length;
        do
        {
            if(remaining <= 0L)
                return;
            int toRead = (int)Math.min(buffer.length, remaining);
            int read = fileinputstream.read(buffer, 0, toRead);
            if(read < 0)
                return;
            updateDigestBuffer(messagedigest, read);
            remaining -= read;
        } while(true);
    }

    /**
     * A missing algorithm is wrapped in DownloadException, so callers handle one checked type.
     */
    private MessageDigest createMd5Digest()
            throws DownloadException
    {
        MessageDigest messagedigest;
        try
        {
            messagedigest = MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            throw new DownloadException(activity, "Couldn't create MD5 digest");
        }
        return messagedigest;
    }

    /**
     * Hashes the first count bytes of the shared buffer. A full buffer is passed directly. A
     * partial one is first copied into an array of exactly count bytes, because update(byte[])
     * hashes the whole array.
     */
    private void updateDigestBuffer(MessageDigest messagedigest, int count)
    {
        if(buffer.length == count)
        {
            messagedigest.update(buffer);
        } else
        {
            byte chunk[] = new byte[count];
            System.arraycopy(buffer, 0, chunk, 0, count);
            messagedigest.update(chunk);
        }
    }

    /**
     * Produces two lowercase hex digits per digest byte, high nibble first, keeping leading zeros.
     * For example, byte -1 shifted right by 4 is still -1, masked to 15, so the byte becomes ff.
     */
    private String toHexString(MessageDigest messagedigest)
    {
        StringBuilder stringbuilder = new StringBuilder();
        byte digestBytes[] = messagedigest.digest();
        int length = digestBytes.length;
        for(int j = 0; j < length; j++)
        {
            int value = digestBytes[j];
            stringbuilder.append(Integer.toHexString(0xf & value >> 4));
            stringbuilder.append(Integer.toHexString(0xf & value));
        }

        return stringbuilder.toString();
    }

    /**
     * Resolves path against configUrl, so a relative path is taken from the config's location and
     * an absolute URL is used as is. A malformed URL gives an empty string.
     */
    private String resolveUrl(String path)
    {
        String resolved;
        try
        {
            URL url = new URL(new URL(configUrl), path);
            resolved = url.toString();
        }
        catch(MalformedURLException malformedurlexception)
        {
            malformedurlexception.printStackTrace();
            resolved = "";
        }
        return resolved;
    }

    /**
     * Starts a GET for path and returns the body stream positioned at startOffset. A positive
     * offset sends a Range header and expects 206. If the server answers 200 instead, the offset
     * is skipped locally. The body length is stored in totalLength for progress.
     */
    private InputStream openStream(String path, long startOffset, long expectedLength)
            throws IOException
    {
        String url = resolveUrl(path);
        Log.i("Downloader", (new StringBuilder("Get ")).append(url).toString());
        request = new org.apache.http.client.methods.HttpGet(url);
        long skipBytes;
        int expectedStatus;
        if(startOffset > 0L)
        {
            String range;
            // The range end is inclusive, so expectedLength 1000 with offset 400 asks for
            // bytes=400-999. With no known length the range is left open.
            if(expectedLength >= 0L)
                range = (new StringBuilder("bytes=")).append(startOffset).append("-").append(expectedLength - 1L).toString();
            else
                range = (new StringBuilder("bytes=")).append(startOffset).append("-").toString();
            Log.i("Downloader", (new StringBuilder("requesting byte range ")).append(range).toString());
            request.addHeader("Range", range);
            skipBytes = startOffset;
            expectedStatus = HttpStatus.SC_PARTIAL_CONTENT;
        } else
        {
            skipBytes = startOffset;
            expectedStatus = HttpStatus.SC_OK;
        }
        if(httpClient == null)
            httpClient = org.apache.http.impl.client.HttpClientBuilder.create().build();
        org.apache.http.HttpResponse response = httpClient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        if(statusCode != expectedStatus)
        {
            if(statusCode != HttpStatus.SC_OK || expectedStatus != HttpStatus.SC_PARTIAL_CONTENT)
                throw new IOException((new StringBuilder("Unexpected Http status code ")).append(statusCode).append(" expected ").append(expectedStatus).toString());
            // Full body returned; the requested offset is skipped locally
            Log.i("Downloader", "Byte range request ignored");
        } else
        {
            // The status matched: a 206 already starts at the offset, and a 200 for an offset of 0
            // needs no skip.
            skipBytes = 0L;
        }
        totalLength = response.getEntity().getContentLength();
        InputStream inputstream = response.getEntity().getContent();
        // A short skip is only logged, and the stream is returned anyway.
        if(skipBytes > 0L && inputstream.skip(skipBytes) != skipBytes)
            Log.e("Downloader", "skip issue.");
        return inputstream;
    }

    /**
     * Downloads path in full into fileName under the data directory, replacing any earlier
     * content, and returns that file. No length or digest check is made, and the output is closed
     * even when the download fails.
     */
    private File downloadFile(String path, String fileName)
            throws DownloadException, IOException
    {
        File file = new File(dataDir, fileName);
        FileOutputStream fileoutputstream = openOutput(fileName, false);
        try
        {
            downloadTo(path, fileoutputstream, 0L, -1L, null);
        }
        finally
        {
            fileoutputstream.close();
        }
        return file;
    }

    /**
     * Copies the response for path into the stream, hashing it when a digest is given. When
     * expectedLength is not negative, exactly expectedLength - startOffset bytes must arrive; for
     * example, expectedLength 1000 with offset 400 must receive 600.
     */
    private void downloadTo(String path, FileOutputStream fileoutputstream, long startOffset, long expectedLength, MessageDigest messagedigest)
            throws DownloadException, IOException
    {
        boolean lengthKnown;
        if(expectedLength >= 0L)
            lengthKnown = true;
        else
            lengthKnown = false;
        if(startOffset < 0L)
            throw new IllegalArgumentException((new StringBuilder("Negative startOffset:")).append(startOffset).toString());
        if(lengthKnown && startOffset > expectedLength)
            throw new IllegalArgumentException((new StringBuilder("startOffset > expectedLength")).append(startOffset).append(" ").append(expectedLength).toString());
        InputStream inputstream = openStream(path, startOffset, expectedLength);
        try
        {
            long expected = expectedLength - startOffset;
            long received = copyStream(inputstream, fileoutputstream, messagedigest);
            // When the length is unknown, any byte count is accepted.
            if(!lengthKnown || expected == received)
                return;
            Log.e("Downloader", (new StringBuilder("Bad file transfer from server: ")).append(path).append(" Expected ").append(expected).append(" Received ").append(received).toString());
            throw new DownloadException(activity, "Incorrect number of bytes received from server");
        }
        finally
        {
            inputstream.close();
            request = null;
        }
    }

    /**
     * Opens fileName under the data directory for writing, creating the parent directories first.
     * append false truncates the file. Throws DownloadException if the parent still does not
     * exist.
     */
    private FileOutputStream openOutput(String fileName, boolean append)
            throws DownloadException, FileNotFoundException
    {
        File file = new File(dataDir, fileName);
        File parent = file.getParentFile();
        if(!parent.exists() && !parent.mkdirs())
            Log.e("Downloader", "mkdirs() failed.");
        if(!parent.exists())
            throw new DownloadException(activity, (new StringBuilder("Could not create directory ")).append(parent.toString()).toString());
        else
            return new FileOutputStream(file, append);
    }

    /**
     * Copies until end of stream and returns the bytes copied in this call, checking for an
     * interrupt before every read. An interrupt aborts the HTTP request and throws
     * DownloadException.
     */
    private long copyStream(InputStream inputstream, FileOutputStream fileoutputstream, MessageDigest messagedigest)
            throws DownloadException, IOException
    {
        long copied = 0L;
        do
        {
            int read;
            int progress;
            // Thread.interrupted clears the interrupt flag, so the exception thrown here is the
            // only signal of the interrupt that remains.
            if(Thread.interrupted())
            {
                Log.i("Downloader", "downloader thread interrupted.");
                request.abort();
                throw new DownloadException(activity, "Thread interrupted");
            }
            read = inputstream.read(buffer);
            if(read < 0)
                return copied;
            if(messagedigest != null)
                updateDigestBuffer(messagedigest, read);
            copied += read;
            fileoutputstream.write(buffer, 0, read);
            bytesDone += read;
            // Progress is scaled to 0 to 10000, so 5000 bytes done of 20000 gives 2500. An unknown
            // negative length is raised to 1, which makes the value cap at 10000.
            progress = (int)Math.min(10000L, 10000L * bytesDone / Math.max(1L, totalLength));
            // Only changed values are sent, so a long transfer sends at most one message per step
            // of the scale.
            if(progress != lastProgress)
            {
                lastProgress = progress;
                sendProgress(progress);
            }
        } while(true);
    }
}
