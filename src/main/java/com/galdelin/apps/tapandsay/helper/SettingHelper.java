package com.galdelin.apps.tapandsay.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. The bought flag of a language is stored under
 * that language's own name, so buying all languages can mark each one with setInt(lang, 1).
 */
public class SettingHelper {
	private static final String PREFS_NAME = "tapandsay";
	private static final String KEY_MAIN_LANGUAGE = "mainLanguage";
	private static final String KEY_SECOND_LANGUAGE = "secondLanguage";
	private static final String KEY_PURCHASE_ALL = "purchaseAll";

	SharedPreferences mPreferences;

	public SettingHelper(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getMainLanguage() {
		return getString(KEY_MAIN_LANGUAGE, "english");
	}

	public void setMainLanguage(String lang) {
		setString(KEY_MAIN_LANGUAGE, lang);
	}

	public String getSecondLanguage() {
		return getString(KEY_SECOND_LANGUAGE, "");
	}

	public void setSecondLanguage(String lang) {
		setString(KEY_SECOND_LANGUAGE, lang);
	}

	public String getString(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	public void setString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	/**
	 * 1 when the current second language is bought, else 0.
	 */
	public int getPurchaseId() {
		return mPreferences.getInt(getSecondLanguage(), 0);
	}

	public void setPurchaseId() {
		setInt(getSecondLanguage(), 1);
	}

	/**
	 * 1 when every language is bought, else 0.
	 */
	public int getPurchaseAll() {
		return mPreferences.getInt(KEY_PURCHASE_ALL, 0);
	}

	public void setPurchaseAll() {
		setInt(KEY_PURCHASE_ALL, 1);
	}
}
