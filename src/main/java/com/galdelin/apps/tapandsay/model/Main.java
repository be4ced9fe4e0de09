/*
 * Holds one row of the main table as MainModel reads it: id, title, language code in setlang, and
 * localized name. Each field stays null until it is set.
 */
package com.galdelin.apps.tapandsay.model;

public class Main {
	private Integer mId;
	private String mLocalize;
	
	private String mSetLang;
	private String mTitle;
	
	public String getSetLang() {
		return mSetLang;
	}

	public void setSetLang(String mSetLang) {
		this.mSetLang = mSetLang;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	
	public Integer getId() {
		return mId;
	}

	public void setId(Integer mId) {
		this.mId = mId;
	}

	public String getLocalize() {
		return mLocalize;
	}
	public void setLocalize(String localize) {
		this.mLocalize = localize;
	}
	
}
