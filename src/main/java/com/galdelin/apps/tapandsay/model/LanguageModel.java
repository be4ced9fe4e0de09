/*
 * Lists languages by joining the main table to main_language, which holds each language's name as
 * written in some display language. Both queries bind their values as parameters. Each query
 * closes its cursor and database before returning.
 */
package com.galdelin.apps.tapandsay.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdelin.apps.tapandsay.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class LanguageModel extends DBHelper {

	public LanguageModel(Context context) {
		super(context);
	}

	/**
	 * Returns every language named in the given display language except the one whose id is
	 * excludeLanguageId. If nothing matches, the list is empty. Each Language gets its id, code
	 * and localized name.
	 */
	public List<Language> get(String language, int excludeLanguageId) {
		List<Language> languageList = new ArrayList<Language>();
		String sql = "SELECT m.`_id`, m.`setlang`, l.`localized`"
				+ " FROM main m, main_language l"
				+ " WHERE m._id = l._id AND l.`lang` = ?"
				+ " AND l.`_id` <> ? ";

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { language,
				String.valueOf(excludeLanguageId) });

		if (cursor.moveToFirst()) {
			do {
				Language l = new Language();
				l.setId(cursor.getInt(0));
				l.setLang(cursor.getString(1));
				l.setLocalize(cursor.getString(2));
				languageList.add(l);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return languageList;
	}

	/**
	 * The arguments are bound in crossed order. secLanguage matches setlang and mainLanguage
	 * matches lang, so the result is the second language's name as written in the main language.
	 * If no row matches, the Language has null fields, and its id is never set here.
	 */
	public Language get(String mainLanguage, String secLanguage) {
		String sql = "SELECT m.`setlang`, l.`localized`"
				+ " FROM main m, main_language l" + " WHERE m._id = l._id "
				+ "AND setlang = ? " + "AND lang = ? ";

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { secLanguage,
				mainLanguage });
		Language l = new Language();
		if (cursor.moveToFirst()) {
			l.setLang(cursor.getString(0));
			l.setLocalize(cursor.getString(1));
		}
		cursor.close();
		db.close();
		return l;
	}
}
