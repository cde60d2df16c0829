/*
 * Works out which expansion (.obb) files and extracted image sets exist on external storage and
 * returns the result as a bit mask. It also creates the marker file named by
 * nomedia_android_data_resource_path. getExpansionStatus calls getExpansionFiles with fixed
 * version numbers, then looks for the image zips and directories under the data path built from
 * resource strings. A set bit means something is missing: 0x08 the main file, 0x10 the patch file,
 * 0x01 the main images, 0x02 the patch image zip.
 */
package com.drasalin.tcmaid.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.drasalin.tcmaid.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

public class ExpansionFileUtils
{
    /**
     * Evaluated once, when the class loads.
     */
    public static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static int getExpansionStatus( Context c )
    {
        // 28 is 0x1C: the main and patch bits plus 0x04. It is returned only when no expansion
        // file is found; otherwise it is replaced by 24.
        int finalStatus = 28;
        // The numbers 67 and 157 are the main and patch versions placed into the obb file names.
        String[] expansionFiles = getExpansionFiles( c, 67, 157 );
        if ( expansionFiles != null && expansionFiles.length > 0 )
        {
            // Start with the main (0x08) and patch (0x10) flags set
            finalStatus = 24;

            // Check both the main and the patch file for existence
            for ( String expansionFile : expansionFiles )
            {
                // Matches "main." anywhere after the start of the full path, which
                // getExpansionFiles always builds with the obb directory first.
                if ( expansionFile.indexOf( "main." ) > 0 )
                {
                    // We have a main file
                    finalStatus &= ~0x0008;

                    // Check if the images in the file are present
                    File imageZipFile = new File( storageRoot + c.getString( R.string.android_data_resource_path ) + File.separator + "tcaImages_1.3.zip" );
                    File herbsDir = new File( storageRoot + c.getString( R.string.android_data_resource_path ) + File.separator + c.getString( R.string.herbs_resource_path ) );
                    File pointsDir = new File( storageRoot + c.getString( R.string.android_data_resource_path ) + File.separator + c.getString( R.string.points_resource_path ) );
                    File rawHerbsDir = new File( storageRoot + c.getString( R.string.android_data_resource_path ) + File.separator + c.getString( R.string.raw_herbs_resource_path ) );
                    File tpwHerbsDir = new File( storageRoot + c.getString( R.string.android_data_resource_path ) + File.separator + c.getString( R.string.tpw_herb_resource_path ) );
                    // The single & evaluates every check, and all five must pass for the images to
                    // count as present.
                    if ( imageZipFile.isFile() & herbsDir.isDirectory() & pointsDir.isDirectory() & rawHerbsDir.isDirectory() & tpwHerbsDir.isDirectory() )
                    {
                        Log.e( "TcmAid", "tcaImages_1.3.zip Images Present" );
                    }
                    else
                    {
                        Log.e( "TcmAid", "tcaImages_1.3.zip Images NOT Present" );
                        if ( imageZipFile.isFile() ) 
                        {
                            // A zip that is present while any directory is missing is deleted, and
                            // the 0x01 bit is set.
                            imageZipFile.delete();
                        }
                        // Images aren't present
                        finalStatus |= 0x0001;
                    }

                }
                else if ( expansionFile.indexOf( "patch." ) > 0 )
                {
                    // We have a patch
                    finalStatus &= ~0x0010;

                    // Check if the patch file exists
                    File imageZipFile = new File( storageRoot + c.getString( R.string.android_data_resource_path ) + File.separator + "patchImages_1.10.zip" );
                    // For the patch, only the zip file itself is checked; no directories are.
                    if ( !imageZipFile.isFile() )
                    {
                        Log.e( "TcmAid", "patchImages_1.10.zip Images NOT Present" );
                        // Images aren't present
                        finalStatus |= 0x0002;
                    }
                    else
                    {
                        Log.e( "TcmAid", "patchImages_1.10.zip Images Present" );
                    }
                }
            }
        }
        else
        {
            Log.e( "TcmAid", "Expansion Files NOT Present" );
        }

        // Example: both obb files found, main images complete, patch zip absent gives 24, then
        // both file bits cleared to 0, then 0x02 set, so 2 is returned.
        return finalStatus;
    }

    public static String[] getExpansionFiles( Context c, int mainVersion, int patchVersion )
    {
        String packageName = c.getPackageName();
        Vector<String> ret = new Vector<String>();
        // When external storage is not mounted, or the obb directory is missing, an empty array is
        // returned rather than null.
        if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
        {
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + "/Android/obb/" + packageName );
            String strMainPath;
            String strPatchPath;

            if ( expPath.exists() )
            {
                if ( mainVersion > 0 )
                {
                    // A version of 0 or below skips that file; the name follows
                    // "main.<version>.<package>.obb" inside Android/obb/<package>.
                    strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
                    File main = new File( strMainPath );
                    if ( main.isFile() )
                    {
                        ret.add( strMainPath );
                    }
                }

                if ( patchVersion > 0 )
                {
                    strPatchPath = expPath + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
                    File main = new File( strPatchPath );
                    if ( main.isFile() )
                    {
                        ret.add( strPatchPath );
                    }
                }
            }
        }
        // The main path, when present, always comes before the patch path.
        String[] retArray = new String[ ret.size() ];
        ret.toArray( retArray );
        return retArray;
    }

    public static void createNoMediaFile( Context c )
    {
        File imageRoot;
        // The path is the external storage root followed directly by the resource string, with no
        // separator added between them.
        String path = String.format( Locale.getDefault(), "%s%s", Environment.getExternalStorageDirectory().getPath(), c.getString( R.string.nomedia_android_data_resource_path ) );
        imageRoot = new File( path );
        // The file is created only when missing; an IOException is printed, not thrown to the
        // caller.
        if ( !imageRoot.exists() )
        {
            try
            {
                imageRoot.createNewFile();
            } catch ( IOException e )
            {
                e.printStackTrace();
            }
        }
    }
}
