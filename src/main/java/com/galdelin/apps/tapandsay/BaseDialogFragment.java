/*
 * Dialog fragment base giving subclasses a factory method and a debug logger that writes only
 * while the static DEBUG flag is true.
 */
package com.galdelin.apps.tapandsay;

import android.support.v4.app.DialogFragment;
import android.util.Log;

public class BaseDialogFragment extends DialogFragment {
	public static Boolean DEBUG = false;
	static final String TAG = BaseDialogFragment.class.getSimpleName();

	BaseDialogFragment newInstance() {
		return new BaseDialogFragment();
	}

	public void dump(Object o) {
		if (DEBUG) Log.i(TAG, "debug: " + o);
	}
}
