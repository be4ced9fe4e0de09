/*
 * Static helpers for reading and writing text files in the app's private storage and on external
 * storage, and for small path, folder and file-metadata queries. Reads return the text with each
 * line ended by a newline and fall back to an empty string on error, while writes report success
 * as a Boolean. Write and read calls for the same storage area take the same filename, so
 * writeFileToSDCard pairs with readFileToSDCard and the internal-storage pair likewise. Path
 * helpers build on the external storage root and create the last folder level when asked.
 */
package com.galdelin.apps.tapandsay.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

@SuppressLint("NewApi")
public class FileHelper {
	private static final String TAG = FileHelper.class.getSimpleName();
	public static Boolean DEBUG = false;
	
	/**
	 * True only when the media is mounted read-write; a read-only mount counts as not writeable.
	 */
	public static Boolean isStorageWriteable(){
		Boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageWriteable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageWriteable = false;
		}
		
		return mExternalStorageWriteable;
	}
	
	/**
	 * Unlike isStorageWriteable, a read-only mount counts as available here.
	 */
	public static Boolean isStorageAvailable(){
		Boolean mExternalStorageAvailable = false;
		
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageAvailable = false;
		}
		
		return mExternalStorageAvailable;
	}
	
	public static Boolean writeFileToInternalStorage(Context c, String filename,String body){
		try {
			// MODE_PRIVATE replaces any existing content of the file rather than appending.
			FileOutputStream fos = c.openFileOutput(filename, Context.MODE_PRIVATE);
			// Encodes with the platform default charset.
			fos.write(body.getBytes());
			fos.close();
		} catch (Exception e) {
			Log.e("writeFileToInternalStorage", ""+e.getMessage());
			return false;
		}
		return true;
	}
	
	public static String readFileFromInternalStorage(Context c, String filename){
        String rtnstr = "";

        String inputString = "";
        try {
            BufferedReader inputReader = 
            	new BufferedReader(new InputStreamReader(c.openFileInput(filename)));
            
            StringBuffer stringBuffer = new StringBuffer();
            while ((inputString = inputReader.readLine()) != null) {
                // A newline follows every line, so a file whose last line has no newline gains
                // one.
                stringBuffer.append(inputString + "\n");
            }
            inputReader.close();
            rtnstr = stringBuffer.toString();
        } catch (IOException e) {
        	Log.e("readFileFromInternalStorage", ""+e.getMessage());
        }

        return rtnstr;
	}	
	
	/**
	 * Shared by all calls of readFileFromSDCard, since it is a static field.
	 */
	private static BufferedReader bufferedReader;  
	
	public static String readFileFromSDCard(String pathFile) { 
		  File file = new File(pathFile);
		  StringBuilder text = new StringBuilder();
		  
		  try { 
		    bufferedReader = new BufferedReader(new FileReader(file));  
		    String line;
		
		    while ((line = bufferedReader.readLine()) != null) {  
		      text.append(line);  
		      text.append('\n');
		    } 
		    bufferedReader.close();
		  } 
		  catch (IOException e) { 
		    // read errors return whatever was read so far
		  }  
		  return text.toString(); 
		} 
	
	public static Boolean writeFileToSDCard(Context c, String filename, String body){
		try {
			 // Returns false without writing when the media is not mounted read-write.
			 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			     // Lands in the app's own folder on external storage, the same folder
			     // readFileToSDCard reads from.
			     File file = new File(c.getExternalFilesDir(null), filename);
			     FileOutputStream fos = new FileOutputStream(file);
			     fos.write(body.getBytes());
			     fos.close();
			     return true;
			  }
		} catch (Exception e) {
			Log.e("writeFileToSDCard", ""+e.getMessage());
		}
		return false;
	}
	
	private static BufferedReader inputReader;
	public static String readFileToSDCard(Context c, String filename){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		     File file = new File(c.getExternalFilesDir(null), filename);
		     try {
		    	 FileInputStream inputStream = new FileInputStream(file);
		    	 inputReader = new BufferedReader(new InputStreamReader(inputStream));
		            
		    	 StringBuffer stringBuffer = new StringBuffer();
		    	 String inputString = "";
		           
		    	 while ((inputString = inputReader.readLine()) != null) {
		        	 stringBuffer.append(inputString + "\n");
		    	 }
		    	 inputReader.close();
		        
		    	 return stringBuffer.toString();
		     } 
		     catch (FileNotFoundException e) 
		     {
		    	 Log.e("readFileToSDCard", ""+e.getMessage());
		     }
		     catch (IOException e) 
		     {
		    	 Log.e("readFileToSDCard", ""+e.getMessage());
		     }
		}
		// Returned when the media is not mounted, the file is missing or a read fails.
		return "";	
	}
	
	public static Boolean isFileExist(String filePath){
		  File extStore = new File(filePath); 
		  return extStore.exists();
	}
	
	/**
	 * Returns null when the file does not exist.
	 */
	public static Date getModifyDate(String filePath){
		File file = new File(filePath);
		if (file.exists()){
			return new Date(file.lastModified());
		}else{
			return null;
		}
	}
	
	public static String getStorageAbsolutePath() {
		if (DEBUG) Log.i(TAG, getStorageAbsolutePath(null));
		return getStorageAbsolutePath(null);	
	}
	public static String getStorageAbsolutePath(String append) {
		File sdPath = Environment.getExternalStorageDirectory();
	    String sdPathDr = sdPath.getAbsolutePath();
	    // A null append returns the bare root path and creates no folder.
	    if (append != null){
	    	// Joins with exactly one slash: for root R, "data" and "/data" both give R/data.
	    	if (append.startsWith("/")){
	    		sdPathDr += append;
	    	}else{
	    		sdPathDr += "/"+append;
	    	}
	    	if (DEBUG) Log.i(TAG, "create dir at: "+sdPathDr);
	    	createDirectory(sdPathDr);
	    }
	    return sdPathDr;
	}
	
	public static void createDirectory(String dirPath){
    	File pathDirectory = new File(dirPath);
    	if (DEBUG) Log.i(TAG, pathDirectory.exists()+"");
    	if (!pathDirectory.exists()){
			// mkdir makes only the last level, so for R/a/b the folder R/a must already exist or
			// nothing is created.
			pathDirectory.mkdir();
		}
	}
	
	public static String getStoredTempPath(Context c, String pathname){
		File file = c.getExternalFilesDir(pathname);
		return file.getAbsolutePath();
	}
	
	public static String getFilenameFromPath(String path, Boolean withoutExtension){
		// No slash gives -1, so the substring starts at 0 and the whole string counts as the
		// filename.
		int lastSlash = path.lastIndexOf('/');
		int lastDot = path.lastIndexOf('.');
		String filename;
		// only a dot after the last slash marks an extension
		if (withoutExtension && (lastDot > lastSlash)){
			filename = path.substring(lastSlash+1,lastDot);
		}else {
			filename = path.substring(lastSlash+1);
	    }
		return filename;
	}
	
	public static int countFileInFolder(String pathFolder){
		File directory = new File(pathFolder);

		File[] files = directory.listFiles();
		// listFiles gives null when the path is not a readable folder, so that case counts as 0;
		// subfolders are counted too.
		return (files != null)?files.length:0;
	}
	
}
