/*
 * Stand-in for the in-app billing helper: the app store cannot be reached here. Setup succeeds,
 * every SKU asked for has details, and the store holds no purchase: a purchase flow answers
 * unpaid. Only a test's own call to setBoughtForTest makes a SKU bought.
 */
package com.galdelin.apps.tapandsay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	static final Set<String> sBought = new HashSet<String>();
	static final Map<String, String> sPrices = new HashMap<String, String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For tests only: the store then holds a purchase of this SKU. */
	public static void setBoughtForTest(String sku) {
		sBought.add(sku);
	}

	/** For tests only: the price the store gives for this SKU. */
	public static void setPriceForTest(String sku, String price) {
		sPrices.put(sku, price);
	}

	/** For tests only: nothing bought, no prices. */
	public static void resetForTest() {
		sBought.clear();
		sPrices.clear();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		return inventoryOf(querySkuDetails ? moreSkus : null);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
				"Inventory refresh successful."), inventoryOf(null));
	}

	/** The store's purchases, and the details of the SKUs asked for. */
	static Inventory inventoryOf(List<String> skus) {
		Inventory inventory = new Inventory();
		for (String sku : sBought) {
			inventory.addPurchase(purchaseOf(sku));
		}
		if (skus != null) {
			for (String sku : skus) {
				inventory.addSkuDetails(new SkuDetails(sku, sPrices.get(sku)));
			}
		}
		return inventory;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		if (sBought.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					purchaseOf(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
					"Unpaid: the store stand-in takes no payment."), null);
		}
	}

	/** The flow answers at once, so no activity result is ever the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	/** The receipt of a bought SKU; its signature is the receipt's Base64, as no store key signs it. */
	static Purchase purchaseOf(String sku) {
		String json = "{\"productId\":" + JSONObject.quote(sku) + ",\"purchaseState\":0}";
		return new Purchase(sku, json, Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
	}
}
