package com.galdelin.apps.tapandsay.model;

/**
 * One row of the category table; the name is the one in the language it was read for. Status 1
 * is free, any other value is locked.
 */
public class Category {
	private int mId;
	private String mName;
	private String mThumbnail;
	private int mStatus;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.mThumbnail = thumbnail;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}
}
