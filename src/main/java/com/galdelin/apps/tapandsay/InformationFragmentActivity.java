/*
 * Shows an information page from the app's assets in a WebView, with JavaScript enabled and a
 * JavaScriptInterface object exposed to it. The app's version name and the current year are passed
 * to the page as query parameters, and the close button finishes the activity.
 */
package com.galdelin.apps.tapandsay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class InformationFragmentActivity extends BaseFragmentActivity {

	WebView webView;
	JavaScriptInterface JSInterface;

	@Override
	protected void onDestroy() {
		// make sure WebView isn't doing anything
		if (webView != null) {
			// Stops any page load and drops the reference before the activity is torn down.
			webView.stopLoading();
			webView = null;
		}
		
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_activity_information);

		// Kept as the shown version if the package lookup throws.
		String versionName = "0.1";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}

		int year = Calendar.getInstance().get(Calendar.YEAR);

		webView = (WebView) findViewById(R.id.webViewInformation);
		JSInterface = new JavaScriptInterface(this);
		// Page scripts reach this object under the name "JSInterface".
		webView.addJavascriptInterface(JSInterface, "JSInterface");
		webView.getSettings().setJavaScriptEnabled(true);

		// The page reads its values from the query string, e.g. version "2.3" gives
		// "versionCode=2.3".
		webView.loadUrl("file:///android_asset/html/infomation.html?versionCode="
				+ versionName + "&year=" + Integer.toString(year));
		
		Button buttonClose = (Button) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	/**
	 * Joins the asset's lines with no newlines between them; an IOException is logged and the text
	 * read so far is returned.
	 */
	protected String prepareHtml(String filename) {
		String html = "";
		try {
			InputStream htmlStream = getAssets().open(filename);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					htmlStream, "UTF-8"));

			String mLine = reader.readLine();
			while (mLine != null) {
				html += mLine;
				mLine = reader.readLine();
			}

			reader.close();
			htmlStream.close();

		} catch (IOException e) {
			Log.i("prepareHtml", e.getMessage());
		}

		return html;
	}

	public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context context) {
			mContext = context;
		}

		/**
		 * Returns a fixed string, independent of the version name that onCreate reads.
		 */
		public String getVersionCode() {
			String versionName = "1.0";
			return versionName;
		}
	}
}
