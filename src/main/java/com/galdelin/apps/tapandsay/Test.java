/*
 * Immediately hands its caller an OK result whose Intent action is "Violet!", then closes without
 * showing anything.
 */
package com.galdelin.apps.tapandsay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Test extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before finish() so the caller receives this result.
		setResult(Activity.RESULT_OK, new Intent().setAction("Violet!"));
		finish();
	}
}
