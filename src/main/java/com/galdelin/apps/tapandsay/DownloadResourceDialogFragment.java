/*
 * Verifies a stored purchase with a server, gets a download link back, downloads that zip with a
 * DownloadTask given through setTask, then unzips it and closes the dialog. A Download click
 * checks connectivity and runs PostVerifyTask, which reads the stored receipt JSON and signature,
 * posts them, and saves the returned link in the static downloadLink. Its onPostExecute calls
 * makeDownloadProcess, which starts mTask only while it is still pending. DownloadTask reads
 * downloadLink, reports progress back through updateProgress, and ends in taskFinished, which
 * starts the unzip thread whose completion message dismisses the dialog. setTask must come before
 * the first resume, and setPurchaseAll before verification.
 */
package com.galdelin.apps.tapandsay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdelin.apps.tapandsay.helper.Compress;
import com.galdelin.apps.tapandsay.helper.ConnectionHelper;
import com.galdelin.apps.tapandsay.helper.FileHelper;
import com.galdelin.apps.tapandsay.helper.SettingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadResourceDialogFragment extends BaseDialogFragment {

	public static final int MSG_START_DOWNLOAD = 0;
	public static final int MSG_DOWNLOADED = 1;

	Handler mHandler;
	ProgressBar mProgressBar;
	TextView mTextViewProgress;
	Button mDownload;
	Button mCancel;
	Thread mThreadUnzip;
	
	/**
	 * Static so the static DownloadTask can read the link PostVerifyTask wrote; it keeps its old
	 * value when verification is skipped or fails.
	 */
	static String downloadLink ="";

	DownloadTask mTask;
	static final int TASK_FRAGMENT = 0;

	/**
	 * Boxed Boolean that PostVerifyTask and postVerifyDataToServer unbox, so setPurchaseAll must
	 * run first.
	 */
	Boolean isPurchaseAll;

	public void setPurchaseAll(Boolean type) {
		isPurchaseAll = type;
	}

	/**
	 * Links both ways so the task can report progress and completion back to this fragment.
	 */
	public void setTask(DownloadTask task) {
		mTask = task;
		mTask.setFragment(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the retained fragment, the thread and handler are built once in onCreate and
		// survive rotation; the handler is bound to the main thread.
		setRetainInstance(true);

		mThreadUnzip = getThread();
		mHandler = getHandlerDownloadTask();
	}

	private Thread getThread() {
		return new Thread() {
			@Override
			public void run() {

				mHandler.sendEmptyMessage(MSG_START_DOWNLOAD);

				unzipAllOfAudio();

				// Completion is reported whenever unzipAllOfAudio returns.
				mHandler.sendEmptyMessage(MSG_DOWNLOADED);
			}
		};
	}

	private Handler getHandlerDownloadTask() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {

				Log.i(TAG, "msg = " + msg);

				switch (msg.what) {
				case MSG_START_DOWNLOAD:
					mTextViewProgress.setText(R.string.download_start);
					break;

				case MSG_DOWNLOADED:
					mTextViewProgress.setText(R.string.download_completed);
					// Dismissing triggers onDismiss, which cancels mTask if it is still set.
					getDialog().dismiss();
					break;
				}
			}
		};
	}

	public void unzipAllOfAudio() {
		SettingHelper mSetting = new SettingHelper(getActivity());
		String zipFileName = mSetting.getSecondLanguage() + ".zip";

		dump("start unzip " + zipFileName);

		// Reads the archive from the external "temp" files directory and extracts it under the
		// stored temp path.
		File sourceFile = new File(getActivity().getExternalFilesDir("temp"),
				zipFileName);
		String destinationPath = FileHelper.getStoredTempPath(getActivity(),
				null) + File.separator;

		Compress.unzip(sourceFile, destinationPath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_download, container);

		mProgressBar = (ProgressBar) view
				.findViewById(R.id.progressBarDownload);

		mTextViewProgress = (TextView) view
				.findViewById(R.id.textViewProgressUpdate2);
		mTextViewProgress.setText("");

		mDownload = (Button) view.findViewById(R.id.buttonDownload);
		mDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Verification needs the network; offline, ConnectionHelper shows its connection
				// dialog instead.
				if (ConnectionHelper.isOnline(getActivity())) {
					new PostVerifyTask().execute();
				} else {
					ConnectionHelper.checkInternetConnectionDialog(getActivity());
				}
			}

		});

		mCancel = (Button) view.findViewById(R.id.buttonCancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}

		});

		// make dialog not outside able
		getDialog().setCanceledOnTouchOutside(false);

		return view;
	}

	public void makeDownloadProcess() {
		// An AsyncTask can execute only once, so a task that is running or finished is skipped;
		// taskFinished also clears mTask.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.PENDING) {
			mTask.execute();
		}
	}

	@Override
	public void onDestroyView() {
		// ensure dialog doesn't disappear during rotation change
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}

		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// cancel the running task together with the dialog
		if (mTask != null) {
			// Cancelling with false does not interrupt; the copy loop stops at its next
			// isCancelled check.
			mTask.cancel(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// nothing to show without a task
		if (mTask == null)
			dismiss();
	}

	/**
	 * Static, so it reaches the fragment only through mFragment; the progress fields are written
	 * in the background and read on the UI thread.
	 */
	public static class DownloadTask extends AsyncTask<Void, Void, Void> {

		DownloadResourceDialogFragment mFragment;

		int mProgress = 0;
		
		int downloadedSize = 0;
		int totalSize = 0;
		boolean mDownloaded = false;

		FileOutputStream fileOutput;

		void setFragment(DownloadResourceDialogFragment fragment) {
			this.mFragment = fragment;
		}

		@Override
		protected Void doInBackground(Void... params) {
			SettingHelper mSetting = new SettingHelper(mFragment.getActivity());
			String zipFileName = mSetting.getSecondLanguage() + ".zip";

			String pathTmpFile = FileHelper.getStoredTempPath(
					mFragment.getActivity(), "temp");
			FileHelper.createDirectory(pathTmpFile);

			try {
				// Uses whatever link the last verification stored.
				URL url = new URL(downloadLink);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();

				// create an external file in temp Folder
				File dir = new File(pathTmpFile);
				File file = new File(dir, zipFileName);
				fileOutput = new FileOutputStream(file);

				InputStream inputStream = urlConnection.getInputStream();

				totalSize = urlConnection.getContentLength();
				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				// Cancellation is checked before each 1024-byte chunk, so a cancel stops the copy
				// between chunks.
				while ((bufferLength = inputStream.read(buffer)) > 0 && !isCancelled()) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					// Same percent rule as elsewhere: 300000 of 1200000 bytes gives 25, and an
					// unknown length gives 0.
					mProgress = totalSize > 0 ? (int) (downloadedSize * 100L / totalSize) : 0;
					this.publishProgress();
				}
				fileOutput.close();
				inputStream.close();
				mDownloaded = true;
			} catch (MalformedURLException e) {
				if (DEBUG)
					Log.i(TAG, e.getMessage() + "");
			} catch (IOException e) {
				if (DEBUG)
					Log.i(TAG, e.getMessage() + "");
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... unused) {
			// Guards against a task whose fragment was never set.
			if (mFragment != null) {
				mFragment.updateProgress(mProgress);
			}
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (mFragment != null) {
				mFragment.taskFinished(mDownloaded);
			}
		}
	}

	/**
	 * Shows only the percent, e.g. 37 gives "37%", and disables Download so verification is not
	 * started again.
	 */
	public void updateProgress(int percent) {
		mProgressBar.setProgress(percent);
		mTextViewProgress.setText(percent + "%");
		mDownload.setEnabled(false);
	}

	public void taskFinished(boolean downloaded) {
		// Clearing mTask makes later makeDownloadProcess calls do nothing and makes the next
		// onResume dismiss the dialog.
		mTask = null;

		if (downloaded) {
			mThreadUnzip.start();
		} else {
			mTextViewProgress.setText("Download failed");
			mDownload.setEnabled(false);
		}
	}
	
	/**
	 * Inner, not static, so it reads getActivity() and isPurchaseAll from the enclosing fragment.
	 */
	public class PostVerifyTask extends AsyncTask<Void, Void, Void> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
		
		@Override
        protected Void doInBackground(Void... args) {
			SettingHelper settingHelper = new SettingHelper(getActivity());
			// Setting keys are built from the second language, so each language has its own stored
			// receipt and signature.
			String originalJSON = settingHelper.getString(String.format("keyOriginalJSON%s", settingHelper.getSecondLanguage()), "");
			String packageId = String.format("com.galdelin.apps.tapandsay.%s", settingHelper.getSecondLanguage());
			String signature ="";
			// A purchase of everything uses the signature stored under the "all" key instead of
			// the per-language one.
			if (isPurchaseAll) {signature = settingHelper.getString(String.format("keySignature%s", "all"), "");
			} else {signature = settingHelper.getString(String.format("keySignature%s", settingHelper.getSecondLanguage()), "");}
			
			dump("======================");
			dump("this app paid all?: "+isPurchaseAll);
			dump("packageId: "+packageId);
			dump("======================");
			
			// Both values must be non-empty to contact the server; otherwise downloadLink is left
			// unchanged.
			if (!originalJSON.equalsIgnoreCase("")&&!signature.equalsIgnoreCase("")) {
				downloadLink = postVerifyDataToServer(signature, originalJSON, packageId);
			} else {
				dump("Can't verify your purchased");
			}
			return null;
        }
		
	    @Override
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	    	// Runs whether or not verification succeeded, so the download is tried with the
	    	// current downloadLink either way.
	    	makeDownloadProcess();
		}
	}
	
	/**
	 * Posts the signature, receipt and format as form fields and returns the "download_link" value
	 * from the JSON reply, or "" if any step throws.
	 */
	public String postVerifyDataToServer(String signature, String jsonOriginalObject, String packageId) {
		String res = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://app-resources.example/android/download");
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("signature", signature));
            nameValuePairs.add(new BasicNameValuePair("receipt", jsonOriginalObject));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            // The product id is sent only for the purchase of everything.
            if (isPurchaseAll) {nameValuePairs.add(new BasicNameValuePair("product_id", packageId));}
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));            
            // Execute HTTP Post Request            
            HttpResponse response = httpclient.execute(httppost);
            String responseAsText = EntityUtils.toString( response.getEntity() );
            dump("responseAsText : "+responseAsText );
            
            // An empty body leaves res as "".
            if (!responseAsText.contentEquals("")) {
            	JSONObject jObject = new JSONObject(responseAsText);
                // getString throws JSONException when the key is absent; that is caught below and
                // res stays "".
                res = jObject.getString("download_link");
                dump("download link : "+res);
			}      
        } catch (ClientProtocolException e) {} 
        catch (IOException e) {
        } catch (JSONException e) {}
        
		return res;
	}
	
	/**
	 * Shows a plain AlertDialog with the given title and message.
	 */
	public static void alertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setTitle(title);
		builder.create().show();
	}
}
