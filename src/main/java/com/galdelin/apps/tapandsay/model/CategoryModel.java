/*
 * Loads the phrase categories for the app. The display name comes from a column in the category
 * table named after the requested language. getAll starts its list with a built-in favorites entry
 * that is not stored in the table. Each query opens a database from the helper, reads the cursor
 * row by row into Category objects, then closes both the cursor and the database.
 */
package com.galdelin.apps.tapandsay.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdelin.apps.tapandsay.R;
import com.galdelin.apps.tapandsay.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class CategoryModel extends DBHelper {
	/**
	 * Used only to look up the localized label for the favorites entry.
	 */
	Context mContext;

	public CategoryModel(Context context) {
		super(context);
		this.mContext = context;
	}

	public List<Category> getAll(String language) {
		List<Category> categoryList = new ArrayList<Category>();
		// The language code picks which column holds the name. It is quoted as an identifier
		// because a column name cannot be a bound parameter. For example, "en" becomes `en` and is
		// read back as column 1.
		String sql = "SELECT `_id`, " + quoteIdentifier(language) + ", `thumbnail`, `status`"
				+ " FROM category" + " ORDER BY _id";

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = rawQuery(db, sql);
		// Adding this before reading the rows keeps favorites at index 0, even when the table has
		// no rows.
		categoryList.add(createFavoriteItem());
		if (cursor.moveToFirst()) {
			do {
				Category c = new Category();
				c.setId(cursor.getInt(0));
				c.setName(cursor.getString(1));
				c.setThumbnail(cursor.getString(2));
				c.setStatus(cursor.getInt(3));
				
				categoryList.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return categoryList;

	}

	/**
	 * Id 0 is the value that PhraseModel.get treats as "show favorited phrases" instead of a
	 * category filter.
	 */
	public Category createFavoriteItem() {
		Category favorite = new Category();
		favorite.setId(0);
		favorite.setName(mContext.getString(R.string.category_favorite));
		favorite.setThumbnail("ic_favorite");
		favorite.setStatus(1);
		return favorite;
	}

	/**
	 * If no row has this id, the returned Category has no fields set. Because categoryId is an
	 * int, only digits are concatenated into the query.
	 */
	public Category get(String language, int categoryId) {
		String sql = "SELECT `_id`, " + quoteIdentifier(language) + ", `thumbnail`, `status`"
				+ " FROM category" + " WHERE _id = '" + categoryId + "' ";

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = rawQuery(db, sql);
		Category c = new Category();
		if (cursor.moveToFirst()) {
			c.setId(cursor.getInt(0));
			c.setName(cursor.getString(1));
			c.setThumbnail(cursor.getString(2));
			c.setStatus(cursor.getInt(3));
		}
		cursor.close();
		db.close();
		return c;
	}

	/**
	 * Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b`. A
	 * null name becomes `null`.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}

}
