/*
 * Stand-in for the install-tracking service's client, which cannot be had here. It sends nothing.
 */
package com.mobileapptracker;

import android.content.Context;

public class MobileAppTracker {
	public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
	}

	public void setAllowDuplicates(boolean allow) {
	}

	public void setDebugMode(boolean debug) {
	}

	public void trackInstall() {
	}
}
