/*
 * Downloads the zip of audio for the second language from a URL built from that setting, shows its
 * progress in a retained dialog, then unzips it and refreshes the category list. A click on
 * Download starts a DownloadAudioTask, which copies the stream to a temp file and publishes
 * progress through fields the fragment reads on the UI thread. On success the task starts
 * mThreadUnzip, which posts start and completion messages to mHandler; the completion handler
 * updates CategoryFragment and dismisses the dialog. onCreateView must have run before the task
 * finishes, because it creates both the thread and the handler.
 */
package com.galdelin.apps.tapandsay;

import android.annotation.SuppressLint;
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
import com.galdelin.apps.tapandsay.helper.FileHelper;
import com.galdelin.apps.tapandsay.helper.SettingHelper;
import com.galdelin.apps.tapandsay.helper.UnitHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadDialogFragment extends BaseDialogFragment {

	public static interface DownloadDialogListener {
		void onItemClickLanguage();
	}

	/**
	 * Message codes that mHandler switches on; the unzip thread sends them in this order.
	 */
	public static final int MSG_START_DOWNLOAD = 0;
	public static final int MSG_DOWNLOADED = 1;
	/**
	 * Created in onCreateView on the main thread, so handleMessage touches views there even though
	 * the unzip thread sends the messages.
	 */
	Handler mHandler;
	ProgressBar mProgressBar;
	TextView mTextViewProgress;
	Button mDownload;
	Button mCancel;
	/**
	 * A Java Thread can be started only once, so each view creation builds a new one for the task
	 * to start.
	 */
	Thread mThreadUnzip;
	DownloadAudioTask mDownloadAudioTask;

	// Phrase Language id
	int categoryId;

	@Override
	public void onDestroy() {
		// Cancelling with true also interrupts the worker thread if it is running.
		if (mDownloadAudioTask != null) {
			mDownloadAudioTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	DownloadDialogFragment newInstance() {
		return new DownloadDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeping the fragment across configuration changes keeps mDownloadAudioTask and its
		// progress fields alive.
		setRetainInstance(true); // retain past instance of task
	}

	@Override
	public void onDestroyView() {
		// ensure dialog doesn't disappear during rotation change
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_download, container, false);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progressBarDownload);
		mProgressBar.setIndeterminate(false);
		// The task reports whole percents from 0 to 100, matching this maximum.
		mProgressBar.setMax(100);
		mTextViewProgress = (TextView) v
				.findViewById(R.id.textViewProgressUpdate2);
		mTextViewProgress.setText("");

		mDownload = (Button) v.findViewById(R.id.buttonDownload);
		mDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				makeDownloadProcess();
			}

		});

		mCancel = (Button) v.findViewById(R.id.buttonCancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDownloadAudioTask != null) {
					mDownloadAudioTask.cancel(true);
					// Clearing the reference lets the next Download click build a fresh task
					// instead of reusing a cancelled one.
					mDownloadAudioTask = null;
				}

				if (mThreadUnzip != null && mThreadUnzip.isAlive()) {
					// interrupt only sets the flag; run() checks it after unzipping to decide
					// whether to report completion.
					mThreadUnzip.interrupt();
				}

				getDialog().dismiss();
			}

		});

		// Both are replaced on every view creation, so a rotated view gets a handler bound to its
		// new widgets.
		mThreadUnzip = getThread();
		mHandler = getHandlerDownloadTask();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	void makeDownloadProcess() {
		// Only one task runs at a time; further clicks leave the existing task going.
		if (mDownloadAudioTask == null) {
			mDownloadAudioTask = new DownloadAudioTask(this);
			mDownloadAudioTask.execute();
			dump("---execute new task---");
		} else {
			dump("---carry on task---");
		}
	}

	private Thread getThread() {
		return new Thread() {
			@Override
			public void run() {

				mHandler.sendEmptyMessage(MSG_START_DOWNLOAD);

				unzipAllOfAudio();

				// a cancelled unzip does not report completion
				if (!isInterrupted())
					mHandler.sendEmptyMessage(MSG_DOWNLOADED);
			}
		};
	}

	@SuppressLint("HandlerLeak")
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
					// Requires the hosting activity to hold a CategoryFragment with id
					// listFragment; it is told to show categoryId and reload its phrases.
					CategoryFragment categoryFragment = (CategoryFragment) getFragmentManager()
							.findFragmentById(R.id.listFragment);
					categoryFragment.currentCategoryId = categoryId;
					categoryFragment.mCategoryAdapter.notifyDataSetChanged();
					categoryFragment.activePhraseByCategoryid();
					getDialog().dismiss();
					break;
				}
			}
		};
	}

	public void unzipAllOfAudio() {
		SettingHelper mSetting = new SettingHelper(getActivity());
		// The archive name is the second-language setting plus ".zip", e.g. a setting of "xx"
		// gives "xx.zip".
		String zipFileName = mSetting.getSecondLanguage() + ".zip";

		// Source is the app's external "temp" files directory, and the extracted files go to the
		// stored temp path with a trailing separator.
		File sourceFile = new File(getActivity().getExternalFilesDir("temp"),
				zipFileName);
		String destinationPath = FileHelper.getStoredTempPath(getActivity(),
				null) + File.separator;

		Compress.unzip(sourceFile, destinationPath);
	}

	/**
	 * Runs on the UI thread from onProgressUpdate; the byte counts come from the task's fields.
	 */
	private void updateProgress(int progress, int downloadedSize, int totalSize) {
		mProgressBar.setProgress(progress);

		// For progress 40 the text reads "Downloading 40% (a/b)", where a and b are the sizes
		// formatted by UnitHelper.
		String textProgress = String.format(
				"Downloading %s (%s/%s)", progress + "%",
				UnitHelper.humanReadableByteCount(downloadedSize, false),
				UnitHelper.humanReadableByteCount(totalSize, false));
		mTextViewProgress.setText(textProgress);

		dump(textProgress);

		// Both buttons disappear once bytes arrive.
		mDownload.setVisibility(View.GONE);
		mCancel.setVisibility(View.GONE);
	}

	public void resetUI() {
		mDownload.setEnabled(false);
		mCancel.setVisibility(View.GONE);
	}

	/**
	 * Static, so it holds the fragment only through the fragment field, which attach and detach
	 * replace.
	 */
	public static class DownloadAudioTask extends AsyncTask<Void, Void, Void> {

		DownloadDialogFragment fragment = null;
		int progress = 0;
		int downloadedSize = 0;
		int totalSize = 0;
		/**
		 * Becomes true only after the whole stream is copied and both streams closed without an
		 * exception.
		 */
		boolean downloaded = false;

		FileOutputStream fileOutput;

		DownloadAudioTask(DownloadDialogFragment fragment) {
			attach(fragment);
		}

		void attach(DownloadDialogFragment fragment) {
			this.fragment = fragment;
		}

		void detach() {
			fragment = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Cancellation is checked once here, before any network or file work.
			if (!isCancelled()) {
				SettingHelper mSetting = new SettingHelper(
						fragment.getActivity());
				String zipFileName = mSetting.getSecondLanguage() + ".zip";
				String zipFileUrl = String
						.format("https://downloads.example/apps/tapandsay/res/com.galdelin.apps.tapandsay.%s",
								zipFileName);

				String pathTmpFile = FileHelper.getStoredTempPath(
						fragment.getActivity(), "temp");
				FileHelper.createDirectory(pathTmpFile);

				try {
					URL url = new URL(zipFileUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();

					// create an external file in temp Folder
					File dir = new File(pathTmpFile);
					File file = new File(dir, zipFileName);
					fileOutput = new FileOutputStream(file);

					InputStream inputStream = urlConnection.getInputStream();

					// getContentLength returns -1 when the server sends no length; progress then
					// stays 0.
					totalSize = urlConnection.getContentLength();

					byte[] buffer = new byte[1024];
					int bufferLength = 0;

					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						// The long multiply keeps large files from overflowing int; 512000 of
						// 2048000 bytes gives 25.
						progress = totalSize > 0 ? (int) (downloadedSize * 100L / totalSize) : 0;
						// No values are passed; onProgressUpdate reads progress, downloadedSize
						// and totalSize directly.
						this.publishProgress();
					}
					fileOutput.close();
					inputStream.close();
					downloaded = true;
				} catch (MalformedURLException e) {
					if (DEBUG)
						Log.i(TAG, e.getMessage() + "");
				} catch (IOException e) {
					if (DEBUG)
						Log.i(TAG, e.getMessage() + "");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Success starts the unzip thread, failure shows "Download failed", and a cancelled
			// task changes nothing.
			if (!isCancelled() && downloaded) {
				fragment.mThreadUnzip.start();
			} else if (!isCancelled()) {
				fragment.mTextViewProgress.setText("Download failed");
			}
		}

		@Override
		protected void onProgressUpdate(Void... unused) {
			fragment.updateProgress(progress, downloadedSize, totalSize);
		}

		int getProgress() {
			return progress;
		}
	}

}
