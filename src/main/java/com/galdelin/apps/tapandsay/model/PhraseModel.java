/*
 * Reads and updates phrases kept in one table per language, with each table named after the
 * language code. Every list query builds two subqueries. One gives the id and trans_n as title
 * from the main language's table. The other gives trans_n, trans_p, voice, favorite and status
 * from the second language's table. The two are joined on id, so a phrase appears only if both
 * tables have that id. Category, favorite, status and text filters go inside the subqueries. Each
 * method closes its cursor and database before returning.
 */
package com.galdelin.apps.tapandsay.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdelin.apps.tapandsay.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class PhraseModel extends DBHelper {
	public PhraseModel(Context context) {
		super(context);
	}

	/**
	 * Sets favorite only in the given language's table. Because the favorites list reads the flag
	 * from the second language's table, that is the table this must target for the change to show
	 * there. Returns the number of rows changed, which is 0 when the id does not exist.
	 */
	public int updateFavorite(String language, Integer phraseId, int favorit) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("favorite", favorit);
		int result = db.update(quoteIdentifier(language), values, "_id = ?",
				new String[] { String.valueOf(phraseId) });
		db.close();
		return result;
	}

	/**
	 * Returns 0 both when the flag is 0 and when no row matches. A null phraseId gives "_id =
	 * null", which matches no row and so also returns 0.
	 */
	public int getFavorite(String language, Integer phraseId) {
		String sql = "SELECT favorite FROM " + quoteIdentifier(language) + " WHERE _id = " + phraseId;
		int status = 0; 
		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = rawQuery(db, sql);
		if (cursor.moveToFirst()) {
			status =  cursor.getInt(0);
		}
		
		cursor.close();
		db.close();
		return status;
	}

	public List<Phrase> get(String mainLanguage, String secondLanguage,
			Integer categoryId) {
		// Passing null means no phrase is excluded.
		return get(mainLanguage, secondLanguage, categoryId, null);
	}
	
	public List<Phrase> get(String mainLanguage, String secondLanguage,
			Integer categoryId, Integer excludePhraseId) {
		List<Phrase> phraseList = new ArrayList<Phrase>();
		String sqlMain, sqlSecond;
		// Comparing the Integer with 0 unboxes it, so a null categoryId throws
		// NullPointerException. Id 0 is the favorites entry: the main side stays unfiltered, and
		// the second side keeps only rows with favorite = 1, so the join returns just the
		// favorited ids.
		if (categoryId == 0) {
			sqlMain = "SELECT `_id` as id, `trans_n` as title FROM "
					+ quoteIdentifier(mainLanguage);
			sqlSecond = "SELECT `_id` as id, `trans_n`, `trans_p`, `voice`, `favorite`, `status` FROM "
					+ quoteIdentifier(secondLanguage) + " WHERE `favorite` = 1 ";
		} else {
			// The same category filter is applied to both tables. The value is concatenated as a
			// number.
			sqlMain = "SELECT `_id` as id, `trans_n` as title FROM "
					+ quoteIdentifier(mainLanguage) + " WHERE `category_id` = " + categoryId;
			sqlSecond = "SELECT `_id` as id, `trans_n`, `trans_p`, `voice`, `favorite`, `status` FROM "
					+ quoteIdentifier(secondLanguage) + " WHERE `category_id` = " + categoryId + " ";
		}

		// The comma join with t1.id = t2.id behaves as an inner join. There is no ORDER BY, so SQL
		// does not fix the row order.
		String sql = "SELECT t1.id, t1.title, t2.`trans_n`, t2.`trans_p`, t2.`voice`, t2.`favorite`, t2.`status`"
				+ " FROM (" + sqlMain + ") t1," + " (" + sqlSecond + ") t2"
				+ " WHERE t1.id = t2.id ";
		
		// For example, excludePhraseId 7 appends " AND t1.id <> 7", which drops that phrase from
		// the result.
		if (excludePhraseId != null) {
			sql += " AND t1.id <> " + excludePhraseId;
		}

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = rawQuery(db, sql);

		if (cursor.moveToFirst()) {
			do {
				Phrase p = new Phrase();
				p.setId(cursor.getInt(0));
				p.setTitle(cursor.getString(1));
				p.setTransN(cursor.getString(2));
				p.setTransP(cursor.getString(3));
				p.setVoice(cursor.getString(4));
				p.setFavorite(cursor.getInt(5));
				p.setStatus(cursor.getInt(6));
				phraseList.add(p);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return phraseList;
	}
	
	/**
	 * Same join as the category version but with no filter, so it pairs every id present in both
	 * tables.
	 */
	public List<Phrase> get(String mainLanguage, String secondLanguage) {
		List<Phrase> phraseList = new ArrayList<Phrase>();
		String sqlMain, sqlSecond;
		sqlMain = "SELECT `_id` as id, `trans_n` as title FROM "
				+ quoteIdentifier(mainLanguage);
		sqlSecond = "SELECT `_id` as id, `trans_n`, `trans_p`, `voice`, `favorite`, `status` FROM "
				+ quoteIdentifier(secondLanguage);

		String sql = "SELECT t1.id, t1.title, t2.`trans_n`, t2.`trans_p`, t2.`voice`, t2.`favorite`, t2.`status`"
				+ " FROM (" + sqlMain + ") t1," + " (" + sqlSecond + ") t2"
				+ " WHERE t1.id = t2.id ";
		

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = rawQuery(db, sql);

		if (cursor.moveToFirst()) {
			do {
				Phrase p = new Phrase();
				p.setId(cursor.getInt(0));
				p.setTitle(cursor.getString(1));
				p.setTransN(cursor.getString(2));
				p.setTransP(cursor.getString(3));
				p.setVoice(cursor.getString(4));
				p.setFavorite(cursor.getInt(5));
				p.setStatus(cursor.getInt(6));
				phraseList.add(p);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return phraseList;
	}

	// get pro phrases
	public List<Phrase> getProPhrase(String mainLanguage, String secondLanguage) {
		List<Phrase> phraseList = new ArrayList<Phrase>();
		String sqlMain, sqlSecond;
		// Both sides keep only status 2, so a phrase is listed only if it has status 2 in both
		// language tables.
		sqlMain = "SELECT `_id` as id, `trans_n` as title FROM " + quoteIdentifier(mainLanguage)
				+ " WHERE `status` = 2 ";
		sqlSecond = "SELECT `_id` as id, `trans_n`, `trans_p`, `voice`, `favorite`, `status` FROM "
				+ quoteIdentifier(secondLanguage) + " WHERE `status` = 2 ";

		String sql = "SELECT t1.id, t1.title, t2.`trans_n`, t2.`trans_p`, t2.`voice`, t2.`favorite`, t2.`status`"
				+ " FROM (" + sqlMain + ") t1," + " (" + sqlSecond + ") t2"
				+ " WHERE t1.id = t2.id ";

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = rawQuery(db, sql);

		if (cursor.moveToFirst()) {
			do {
				Phrase p = new Phrase();
				p.setId(cursor.getInt(0));
				p.setTitle(cursor.getString(1));
				p.setTransN(cursor.getString(2));
				p.setTransP(cursor.getString(3));
				p.setVoice(cursor.getString(4));
				p.setFavorite(cursor.getInt(5));
				p.setStatus(cursor.getInt(6));
				phraseList.add(p);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return phraseList;
	}

	public List<Phrase> search(String mainLanguage, String secondLanguage,
			String text, int version) {
		List<Phrase> phraseList = new ArrayList<Phrase>();
		String sqlMain, sqlSecond, sqlVersion;

		// Version 2 widens the filter to status 1 or 2. Any other value, for example 1, matches
		// that exact status. The filter is applied to both tables.
		if (version == 2) {
			sqlVersion = "WHERE `status` in (1,2)";
		} else {
			sqlVersion = "WHERE `status`=" + version;
		}

		sqlMain = "SELECT `_id` as id, `trans_n` as title FROM " + quoteIdentifier(mainLanguage)
				+ " " + sqlVersion;
		sqlSecond = "SELECT `_id` as id, `trans_n`, `trans_p`, `voice`, `favorite`, `status` FROM "
				+ quoteIdentifier(secondLanguage) + " " + sqlVersion;

		// Only the main-language title is searched. The bound value wraps text in % so it matches
		// anywhere in the title, and any % or _ inside text also acts as a wildcard. An empty text
		// matches every non-null title.
		String sql = "SELECT t1.id, t1.title, t2.`trans_n`, t2.`trans_p`, t2.`voice`, t2.`favorite`, t2.`status`"
				+ " FROM (" + sqlMain + ") t1," + " (" + sqlSecond + ") t2"
				+ " WHERE t1.id = t2.id " + "AND t1.title LIKE ? ";

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { "%" + text + "%" });

		if (cursor.moveToFirst()) {
			do {
				Phrase p = new Phrase();
				p.setId(cursor.getInt(0));
				p.setTitle(cursor.getString(1));
				p.setTransN(cursor.getString(2));
				p.setTransP(cursor.getString(3));
				p.setVoice(cursor.getString(4));
				p.setFavorite(cursor.getInt(5));
				p.setStatus(cursor.getInt(6));
				phraseList.add(p);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return phraseList;
	}

	/**
	 * Same quoting as in CategoryModel: backticks around the name, with inner backticks doubled,
	 * so a table name cannot end the identifier early.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}
}
