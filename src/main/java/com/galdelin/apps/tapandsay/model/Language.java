/*
 * Holds one language entry as LanguageModel reads it: the row id, the language code from setlang,
 * and the name from the localized column.
 */
package com.galdelin.apps.tapandsay.model;

public class Language {
	private Integer mId;
	private String mLocalize;
	private String mLang;

	public Integer getId() {
		return mId;
	}

	public void setId(Integer id) {
		this.mId = id;
	}

	public String getLocalize() {
		return mLocalize;
	}

	public void setLocalize(String localize) {
		this.mLocalize = localize;
	}

	public String getLang() {
		return mLang;
	}

	public void setLang(String lang) {
		this.mLang = lang;
	}
}
