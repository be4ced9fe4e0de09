/*
 * Reads rows of the main table into Main objects, either all of them or the one for a language
 * code. Each call closes its cursor and database before returning.
 */
package com.galdelin.apps.tapandsay.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdelin.apps.tapandsay.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class MainModel extends DBHelper {
	public MainModel(Context context) {
		super(context);
	}

	/**
	 * Returns every row in ascending _id order. An empty table gives an empty list, not null.
	 */
	public List<Main> getAll() {
		List<Main> mainList = new ArrayList<Main>();
		String sql = "SELECT _id, title, setlang, localized FROM main ORDER BY _id ASC";

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = rawQuery(db, sql);

		if (cursor.moveToFirst()) {
			do {
				Main m = new Main();
				m.setId(cursor.getInt(0));
				m.setTitle(cursor.getString(1));
				m.setSetLang(cursor.getString(2));
				m.setLocalize(cursor.getString(3));

				mainList.add(m);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return mainList;
	}

	/**
	 * Reads only the first row whose setlang equals lang. If no row matches, all fields stay null.
	 */
	public Main get(String lang) {
		// The code is bound as a parameter rather than concatenated, so quotes in lang cannot
		// change the query.
		String sql = "SELECT _id, title, setlang, localized FROM main WHERE setlang = ? ";

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { lang });
		Main m = new Main();
		if (cursor.moveToFirst()) {
			m.setId(cursor.getInt(0));
			m.setTitle(cursor.getString(1));
			m.setSetLang(cursor.getString(2));
			m.setLocalize(cursor.getString(3));
		}

		cursor.close();
		db.close();
		return m;
	}
}
