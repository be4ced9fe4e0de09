/*
 * Holds one phrase as PhraseModel assembles it from two per-language tables. The title comes from
 * the main language's trans_n. The other text, voice, favorite flag and status come from the
 * second language's row. Fields are boxed, so any that are never set stay null; PhraseModel's
 * queries never set the category id.
 */
package com.galdelin.apps.tapandsay.model;

public class Phrase {
	private Integer mId;
	private String mTitle;
	private String mVoice;
	private String mTrans_p;
	private String mTrans_n;
	/**
	 * Read from the second language's table. PhraseModel treats 1 as favorited.
	 */
	private Integer mFavorite;
	private String mNote;
	/**
	 * PhraseModel filters on values 1 and 2, and getProPhrase selects only status 2.
	 */
	private Integer mStatus;
	private Integer mCategoryId;

	public Integer getId() {
		return mId;
	}

	public void setId(Integer id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getVoice() {
		return mVoice;
	}

	public void setVoice(String voice) {
		this.mVoice = voice;
	}

	public String getTransP() {
		return mTrans_p;
	}

	public void setTransP(String transP) {
		this.mTrans_p = transP;
	}

	public String getTransN() {
		return mTrans_n;
	}

	public void setTransN(String transN) {
		this.mTrans_n = transN;
	}

	public Integer getFavorite() {
		return mFavorite;
	}

	public void setFavorite(Integer favorite) {
		this.mFavorite = favorite;
	}

	public String getNote() {
		return mNote;
	}

	public void setNote(String note) {
		this.mNote = note;
	}

	public Integer getStatus() {
		return mStatus;
	}

	public void setStatus(Integer status) {
		this.mStatus = status;
	}

	public Integer getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(Integer CategoryId) {
		this.mCategoryId = CategoryId;
	}
}
