/*
 * Creates and upgrades the app's SQLite database: one phrase table per language, a main table, a
 * main_language table keyed on id plus language, and a category table with one name column per
 * language. On creation the tables are filled from the bundled app.sql asset, one SQL statement
 * per line. An upgrade rebuilds everything from the asset and carries over only the favorite flags
 * of the phrase rows. All SQL passes through execSQL so it can be logged when DEBUG is on.
 */
package com.galdelin.apps.tapandsay.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Kept only to reach the asset manager when loading the seed file.
	 */
	Context mContext;
	static final String TAG = DBHelper.class.getSimpleName();
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "tapandsay";
	public static final String KEY_ID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_SETLANG = "setlang";
	public static final String KEY_CATEGORY_ID = "category_id";
	public static final String KEY_LANG = "lang";
	public static final String KEY_ENGLISH = "english";
	public static final String KEY_TRANS_P = "trans_p";
	public static final String KEY_TRANS_N = "trans_n";
	public static final String KEY_LOCALIZED = "localized";
	public static final String KEY_THUMBNAIL = "thumbnail";
	
	public static final String KEY_VOICE = "voice";
	public static final String KEY_FAVORITE = "favorite";	
	public static final String KEY_STATUS = "status";
	public static final String KEY_NOTE = "note";
	
	public static final String TABLE_MAIN = "main";
	public static final String TABLE_MAIN_LANGUAGE = "main_language";
	public static final String TABLE_CATEGORY = "category";
	
	/**
	 * Each constant's name is used directly as a table name and as a category column name, so
	 * renaming a constant renames a table and a column.
	 */
	public enum Lang {bahasa,chinese,english,french,german,italian,japan,korean,russian,spanish,thai,vietnamese}
	
	/**
	 * Shared by every instance; when true every SQL statement and load error is logged.
	 */
	public static Boolean DEBUG = false;
	   
    public DBHelper(Context context) {
    	super (context, DATABASE_NAME, null, DATABASE_VERSION);
    	mContext = context;
    }

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}
	
	public void dump(Object o) {
		if (DEBUG) Log.i(TAG, "debug: "+o);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{	
		String sql;
		// create all table through loop
		for (Lang language : Lang.values()) { 
			sql = "CREATE TABLE `"+language+"` (" +
		    		"`_id` INTEGER PRIMARY KEY  NOT NULL  UNIQUE , " +
		    		"`category_id` INTEGER NOT NULL , " +
					"`english` VARCHAR, "+
					"`trans_p` VARCHAR, "+
					"`trans_n` VARCHAR, "+
					"`voice` VARCHAR, "+
					"`favorite` INTEGER, "+
					"`status` INTEGER, "+
					"`note` VARCHAR"+
			");";
			execSQL(db,sql);
		} 
		// create main table
		sql= "CREATE TABLE `"+TABLE_MAIN+"` (" +
						"`_id` INTEGER PRIMARY KEY  NOT NULL  UNIQUE , " +
						"`title` VARCHAR, " +
						"`setlang` VARCHAR, " +
						"`localized` VARCHAR" +
			");";
		execSQL(db,sql);
		
		sql= "CREATE TABLE `"+TABLE_MAIN_LANGUAGE+"` (" +
				"`_id` INTEGER NOT NULL, " +
				"`lang` VARCHAR, " +
				"`localized` VARCHAR, " +
				"PRIMARY KEY (`_id`, `lang`)"+
		");";
		execSQL(db,sql);
		
		// category
		sql = "CREATE TABLE `"+TABLE_CATEGORY+"` (" +
				"`_id` INTEGER PRIMARY KEY  NOT NULL  UNIQUE , " +
				"`"+Lang.english+"` VARCHAR, " +
				"`"+Lang.korean+"` VARCHAR, " +
				"`"+Lang.chinese+"` VARCHAR, " +
				"`"+Lang.japan+"` VARCHAR, " +
				"`"+Lang.thai+"` VARCHAR, " +
				"`"+Lang.vietnamese+"` VARCHAR, " +
				"`"+Lang.bahasa+"` VARCHAR, " +
				"`"+Lang.french+"` VARCHAR, "+
				"`"+Lang.italian+"` VARCHAR, "+
				"`"+Lang.spanish+"` VARCHAR, " +
				"`"+Lang.german+"` VARCHAR, " +
				"`thumbnail` VARCHAR, " +
				"`status` INTEGER" +
				");";
		execSQL(db,sql);
		
		// populate main lookup data
		try{
			// A failure while loading the seed data is swallowed, leaving the tables created but
			// partly or wholly empty.
			insertDataFromAssetFile(db, "app.sql");
		}catch(Exception e){
			if (DEBUG) Log.i(TAG, e.getMessage());
		}
	}
	
	public void execSQL(SQLiteDatabase db, String sql){
		if (DEBUG) Log.i(TAG, sql);
		db.execSQL(sql);
	}
	
	public Cursor rawQuery(SQLiteDatabase db, String sql){
		if (DEBUG) Log.i(TAG, sql);
		return db.rawQuery(sql, null);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each language table is first renamed to <name>_old so its favorite flags survive the
		// drop and rebuild below.
		for (Lang language : Lang.values()) {
			String sql = "ALTER TABLE "+language+" RENAME TO "+language+"_old";
			execSQL(db,sql);
			
			sql = "DROP TABLE IF EXISTS "+language;
			execSQL(db,sql);
		}
		// main, main_language and category hold only the seed data, which onCreate loads again
		for (String table : new String[] {TABLE_MAIN, TABLE_MAIN_LANGUAGE, TABLE_CATEGORY}) {
			execSQL(db, "DROP TABLE IF EXISTS "+table);
		}
		// Recreates all tables and reloads the seed data, so user edits other than favorites are
		// lost.
		onCreate(db);
		
		for (Lang language : Lang.values()) {
			String sql;
			
			// restore favorites from the old table
			sql = "UPDATE "+language+" SET favorite = 1  WHERE _id IN (SELECT _id FROM "+language+"_old WHERE favorite = 1 )";
			execSQL(db,sql);
			
			// cleanup the old table
			sql = "DROP TABLE IF EXISTS "+language+"_old";
			execSQL(db,sql);
		}
	}
	
	private  void insertDataFromAssetFile(SQLiteDatabase db, String filename) throws Exception {
	    BufferedReader reader = null;
	    InputStream assetsDB = null;
	    try {
	    	assetsDB = mContext.getAssets().open(filename);
	        reader = new BufferedReader(
	            new InputStreamReader(assetsDB, "UTF-8")); 

	        String sql;
	        // Every non-empty line must be one complete SQL statement, because each line is run on
	        // its own.
	        while ((sql = reader.readLine()) != null) {
                if(sql.length()>0){
                	// A statement that fails throws out of the loop, so the remaining lines are
                	// not run and the exception reaches onCreate's catch.
                	execSQL(db,sql);
                }
            }
	    }
	    catch (IOException e) {
	    	if (DEBUG) Log.i("insertDataFromAssetFile", e.getMessage());		    
	    }
	    finally {
	    	// The reader is closed first, then the asset stream it wraps.
	    	if (reader != null) reader.close();
	    	if (assetsDB != null) assetsDB.close();
	    }
	}
}
