/*
 * Stand-in for the in-app billing helper's purchase (see IabHelper).
 */
package com.galdelin.apps.tapandsay.util;

public class Purchase {
	String mSku;
	String mOriginalJson;
	String mSignature;

	/**
	 * Unlike the billing sample, reads no JSON.
	 */
	Purchase(String sku, String originalJson, String signature) {
		mSku = sku;
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
