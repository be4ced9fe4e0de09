/*
 * Stand-in for the in-app billing helper's result (see IabHelper).
 */
package com.galdelin.apps.tapandsay.util;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * Unlike the billing sample, shows the bare code.
	 */
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
