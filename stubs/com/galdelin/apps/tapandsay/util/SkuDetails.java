/*
 * Stand-in for the in-app billing helper's product details (see IabHelper), built from the SKU
 * id: the title is the SKU, the description its last part, the price the one a test set, if any.
 */
package com.galdelin.apps.tapandsay.util;

public class SkuDetails {
	String mSku;
	String mPrice;

	SkuDetails(String sku, String price) {
		mSku = sku;
		mPrice = (price == null) ? "" : price;
	}

	public String getTitle() {
		return mSku;
	}

	public String getDescription() {
		return mSku.substring(mSku.lastIndexOf('.') + 1);
	}

	public String getPrice() {
		return mPrice;
	}
}
