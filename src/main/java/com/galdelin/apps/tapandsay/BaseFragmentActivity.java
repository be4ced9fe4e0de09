package com.galdelin.apps.tapandsay;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelin.apps.tapandsay.helper.SettingHelper;
import com.galdelin.apps.tapandsay.model.Language;
import com.galdelin.apps.tapandsay.model.LanguageModel;

/**
 * Base of the app's screens: the settings, debug logging, the soft keyboard and the title bar of
 * the learn and phrase screens.
 */
public class BaseFragmentActivity extends FragmentActivity {
	public static Boolean DEBUG = false;
	static final String TAG = BaseFragmentActivity.class.getSimpleName();

	SettingHelper mSetting;
	InputMethodManager mImm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSetting = new SettingHelper(this);
	}

	public void dump(Object o) {
		if (DEBUG) Log.i(TAG, "debug: " + o);
	}

	public void showKeyboard(Boolean show, EditText field) {
		if (mImm == null)
			mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (show) {
			mImm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
		} else {
			mImm.hideSoftInputFromWindow(field.getWindowToken(), 0);
		}
	}

	/**
	 * The bar of the learn and phrase screens: the second language's name in the main language
	 * and its flag, found by name as flag_<second language>.
	 */
	public void setTitleBarType2() {
		Language language = new LanguageModel(this).get(mSetting.getMainLanguage(),
				mSetting.getSecondLanguage());
		TextView textViewTitle = (TextView) findViewById(R.id.textViewSecondLanguageTitle);
		textViewTitle.setText(language.getLocalize());

		int resID = getResources().getIdentifier("flag_" + mSetting.getSecondLanguage(),
				"drawable", getPackageName());
		ImageView imageViewFlag = (ImageView) findViewById(R.id.imageViewFlag);
		imageViewFlag.setImageResource(resID);
	}
}
