/*
 * Stand-in for the in-app billing helper's inventory (see IabHelper): what the store holds.
 */
package com.galdelin.apps.tapandsay.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.mSku, details);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.mSku, purchase);
	}
}
