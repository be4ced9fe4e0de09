package com.galdelin.apps.tapandsay.helper;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip archive into a destination folder, recreating its folder
 * structure.
 */
public class Compress 
{
	public static Boolean DEBUG = false;
	static final String TAG = Compress.class.getSimpleName();

	/**
	 * Returns true only when the whole archive was read without an IOException. Entries that
	 * resolve outside the destination are skipped quietly and do not make the result false.
	 */
	public static Boolean unzip(File archive, String destination_path) 
	{
		Boolean res = false;
		ZipInputStream zipStream = null;
		
		try 
		{
			if (DEBUG) {
				Log.i(TAG,"-----------------------------------------------");
			}
			
			// open the archive file
			zipStream = new ZipInputStream(new FileInputStream(archive));
			
			// entries must stay inside the destination folder
			String destinationRoot = new File(destination_path, "").getCanonicalPath();
			// The trailing separator stops a sibling folder with the same prefix from passing the
			// startsWith check. For example, root "/data/app" would otherwise accept an entry
			// resolving to "/data/app2/x".
			if (!destinationRoot.endsWith(File.separator)) {
				destinationRoot += File.separator;
			}
			
			// retrieve the first entry from the file
			ZipEntry entry = zipStream.getNextEntry();
			
			while (entry != null) 
			{
				if (DEBUG) {
					Log.i(TAG,"Extracting: " +entry.getName()+"...");
				}

				// path of the entry inside the archive
				String innerFileName = entry.getName();
				
				// get the file descriptor
				File innerFile = new File(destination_path, innerFileName);
				
				// skip entries that would land outside the destination folder
				if (!innerFile.getCanonicalPath().startsWith(destinationRoot)) {
					// closeEntry skips any unread data of the rejected entry before moving to the
					// next one.
					zipStream.closeEntry();
					entry = zipStream.getNextEntry();
					continue;
				}
				
				// Anything already at the target path is removed before the entry is written in
				// its place.
				if (innerFile.exists()) {
					innerFile.delete();
				}
				
				// check if the inner file we're extracting for the archive, is a folder.
				if (entry.isDirectory()) 
				{
					// create the directories that are required
					innerFile.mkdirs();
				} 
				else 
				{
					// an entry may sit in a folder that has no entry of its own
					innerFile.getParentFile().mkdirs();
					// copy the contents from the inputStream to a outputStream
					FileOutputStream fileOutputStream = new FileOutputStream(innerFile);
				    BufferedOutputStream bufferOutputStream = new BufferedOutputStream(fileOutputStream,2048);
				    
				    byte[] buffer = new byte[2048];
				    int i;
				    
				    // read returns -1 at the end of the current entry, not at the end of the
				    // archive.
				    try {
				    	while ((i = zipStream.read(buffer, 0, 2048)) != -1) 
				    	{
				    		bufferOutputStream.write(buffer, 0, i);
				    	}
				    } finally {
				    	bufferOutputStream.close();
				    }
				}
				
				Log.i(TAG,"DONE");

				// get the next entry from the zip-stream
				zipStream.closeEntry();
				
				entry = zipStream.getNextEntry();

			}
			
			if (DEBUG) {
				Log.i(TAG,"-----------------------------------------------");
				Log.i(TAG,"Unzipping complete");
			}
			
			res = true;
		} 
		catch (IOException e) 
		{
			if (DEBUG) {
				Log.i(TAG,"Exception occured: "+e.getMessage());
			}
		}
		finally
		{
			try {
				if (zipStream != null) zipStream.close();
			} catch (IOException e) {}
		}
		
		return res;
	}
}
